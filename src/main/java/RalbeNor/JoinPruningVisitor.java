package RalbeNor;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Replaces LEFT, RIGHT and FULL joins with inner joins when the path of the joined
 * table is one of the supplied names.
 */
class JoinPruningVisitor extends TreeTransformer
{
    /**
     * Path names of the tables whose outer joins are turned into inner joins.
     */
    private final HashSet <String> nullRejectedPaths;

    /**
     * constructor
     *
     * @param whereClauseColumns source of the names, may be null
     */
    public JoinPruningVisitor(WhereClauseColumns whereClauseColumns)
    {
        // collect the names:
        this.nullRejectedPaths = (whereClauseColumns == null)
                ? new HashSet <>() // defaults to empty set
                : whereClauseColumns.getPaths();
    }

    /**
     * With no source, the name set is empty and no join type is ever changed.
     */
    public JoinPruningVisitor()
    {
        this(null);
    }

    /**
     * Transforms the tree starting at the given node.
     *
     * @throws Exception if the transformation fails
     */
    @Override
    protected ColumnDescriptor transform(ColumnDescriptor node) throws Exception
    {
        // The root starts with an empty path.
        return this.transformNode(node, new ArrayList<>());
    }

    /**
     * Create a new tree with all left and right joins potentially converted to inner joins
     *
     * @param node          the node to transform into a subtree
     * @param parentPath    names of the parent nodes
     */
    private ColumnDescriptor transformNode(ColumnDescriptor node, ArrayList <String> parentPath) throws Exception
    {
        // A missing table or joined table stays missing in the rebuilt tree.
        if (node == null)
            return null;

        ColumnDescriptor table = node.getTable();

        // descend into the nested table, adding this node's name to the path:
        if (node.hasTable())
        {
            // Copied so the added name reaches only the nested table, not this node's join.
            ArrayList <String> path = copyList(parentPath);
            addUniqueName(path, node.getName());
            table = this.transformNode(table, path);
        }

        // descend all joins:
        JoinClause join = node.getJoin(), newJoin = null;

        // Without a join the rebuilt node gets a null join. Every node is rebuilt either way.
        if (join != null)
        {
            // the joined table is transformed with the parent path
            ColumnDescriptor joinedTable = this.transformNode(join.getJoinedTable(), parentPath);

            // the join's type:
            JoinType joinType = join.getJoinType();

            // attempt to correct join type at RHS of this node:
            if (isNullSideOfJoin(node, parentPath, joinType))
                joinType = JoinType.INNER;

            // apply transformation:
            newJoin = new JoinClause(
                joinType,
                joinedTable,
                join.getCondition(),
                join.getUsingColumns(),
                join.getAlias());
        }

        return ColumnDescriptor.builder(node).withTable(table).withJoin(newJoin).build();
    }

    /**
     * Checks if the join is an outer join whose node path is one of the supplied names
     */
    private boolean isNullSideOfJoin(ColumnDescriptor node, ArrayList <String> parentPath, JoinType joinType)
    {
        // INNER and any other join type are kept as they are.
        if (!joinType.equals(JoinType.LEFT) && !joinType.equals(JoinType.RIGHT) && !joinType.equals(JoinType.FULL))
            return false;

        // The path is the parent names plus this node's resolved name, not the joined table's. For
        // example, parents ["orders"] and node "customer" give the elements ["orders",
        // "customer"].
        String name = WhereClauseColumns.toPath(this.toPathArray(parentPath, node));
        // A blank path never matches, even if the set holds a blank entry.
        return !StringUtil.isBlank(name) && this.nullRejectedPaths.contains(name);
    }

    /**
     * creates the path array from the parent names and the name of the node
     *
     * @param parentPath names of the parent nodes
     * @param node the current node
     * @return an array of path elements
     */
    private String[] toPathArray(ArrayList <String> parentPath, ColumnDescriptor node)
    {
        // create path from parentPath:
        ArrayList <String> path = this.copyList(parentPath);

        // add the name of the current col/table, if any:
        this.addUniqueName(path, this.resolveName(node));

        // converts to array:
        return path.toArray(new String[path.size()]);
    }

    /**
     * resolves name from col/table
     *
     * @param node table, column or searchedcase node
     * @return resolved path string
     */
    private String resolveName(ColumnDescriptor node)
    {
        // Uses the node's own name first, then the nearest nested table's name. If neither exists,
        // the blank name is returned and addUniqueName drops it.
        if (node == null)
            return null;

        // try to resolve as a column:
        if (!StringUtil.isBlank(node.getName()))
            return node.getName();

            // try to resolve as a table name
        else
        if (node.hasTable())
            // recurse into tableName
            return this.resolveName(node.getTable());

            // don't know how to resolve, so return the blank name:
        else
            return node.getName();
    }

    /**
     * copies a list of Strings into another
     *
     * @param list input list
     * @return the copy
     */
    private ArrayList <String> copyList(ArrayList <String> list)
    {
        // copy existing columns list:
        ArrayList <String> copy = new ArrayList <>();

        // A null list yields an empty copy.
        if (list != null)
        {
            for (int i = 0; i < list.size(); i++)
                copy.add(list.get(i));
        }

        return copy;
    }

    /**
     * adds a string to a list, provided it's not the same as the last item in the list
     *
     * @param list a list
     * @param name a string
     */
    private void addUniqueName(ArrayList <String> list, String name)
    {
        // Blank names never enter the path.
        if (StringUtil.isBlank(name))
            return;

        // keeps adjacent references to the same table or column as one.
        if (list.size() > 0 && StringUtil.equalsIgnoreCase(list.get(list.size() - 1), name))
            return;

        // Only the last item is compared. ["a","b"] plus "b" stays ["a","b"], but plus "a" gives
        // ["a","b","a"].
        list.add(name);
    }
}
