/*
 * Static lookup tables for system codes: each code is filed under a category, and codes can also
 * carry a display name. The static initializer fills both tables once, when the class loads,
 * through the private addCategory and addCodeName. After that, only the public getters read the
 * tables. Category lookups go through ConfigSettings.normalize, while code-name lookups use the
 * code exactly as given.
 */
package RalbeNor;

import java.util.ArrayList;
import java.util.Hashtable;

public class SystemCodeRegistry {
    /**
     * Maps each category, in normalized form, to its codes in the order they were listed.
     */
    private static final Hashtable<String, ArrayList<String>> codesByCategory;
    /**
     * Maps a code to its display name. It is filled separately from the categories, so a code can
     * be filed under a category without having a name.
     */
    private static final Hashtable<String, String> nameByCode;
    /**
     * Normalized category names in the order they were added. This gives getAllCodes a fixed order
     * that iterating a Hashtable would not.
     */
    private static final ArrayList<String> categories;

    static {
        // The tables must exist before the first addCategory call, because the helpers write
        // straight into these static fields.
        codesByCategory = new Hashtable<>();
        nameByCode = new Hashtable<>();
        categories = new ArrayList<>();
        addCategory("AddressBook", "01");
        // Each category's codes are given as one comma-separated string, which
        // ConfigSettings.split breaks apart.
        addCategory("FinancialManagement",
                "03,0301,03B,04,09,09E,10,10C,11,11C,12,14,16");
        addCategory("HumanCapitalManagement",
                "05,05A,05C,05T,05U,07,07S,07Y,08,08B,08C,08H,08P,08R,08U,08W,18");
        addCategory("Logistics", "38,39,40,41,41B,43,44,46,49,73");
        addCategory("Manufacturing",
                "30,3010,30A,31,3110,31A,32,32C,33,34,34A,35,36,37,53");
        addCategory("OrderManagement", "42,42B,42E,45,4010");
        addCategory("AssetLifecycleManagement", "13,48");
        addCategory("ProjectManagement", "50,51,52");
        addCategory("RealEstateManagement", "15");
        addCategory("ServiceManagement", "03C,17,17C,48S");
        addCategory("HomebuilderManagement", "4401,44H");
        addCategory("ElectronicDataInterchange", "47");
        addCategory("Localization",
                "70,74,74H,74I,74L,74M,74N,74O,74P,74R,74S,74W,74Z,75,75A,75H,75K,75T,75Z,76,76A,76C,76H,76M,76P,76V,77,77Y");
        addCategory("Sustainability", "79A");
        addCategory("Foundation", "00,02,89,94,96,97");
        addCategory("Tools",
                "79,98,98E,H90,H92,H93,H94,H95,H96,H97,H98,H99");
        addCategory("BusinessIntelligence", "80,83");
        addCodeName("01", "AddressBook");
        // Display names for the codes filed under FinancialManagement.
        addCodeName("03", "AccountsReceivable");
        addCodeName("0301", "CreditManagement");
        addCodeName("03B", "EnhancedAccountsReceivable");
        addCodeName("04", "AccountsPayable");
        addCodeName("09", "GeneralAccounting");
        addCodeName("09E", "ExpenseReimbursment");
        addCodeName("10", "FinancialReporting");
        addCodeName("10C", "MultiSiteConsolidations");
        addCodeName("11", "MultiCurrency");
        addCodeName("11C", "CashBasis");
        addCodeName("12", "FixedAssets");
        addCodeName("14", "ModelingPlanningBudgeting");
        addCodeName("16", "ProfitManagementEPS");
        // Display names for the HumanCapitalManagement codes.
        addCodeName("05", "TimeAccountingAndHRMBase");
        addCodeName("05A", "PeopleSoftHRPRFoundation");
        addCodeName("05C", "E1HRPRFoundationCanadian");
        addCodeName("05T", "TimeEntry");
        addCodeName("05U", "E1HRPRFoundationUS");
        addCodeName("07", "Payroll");
        addCodeName("07S", "PayrollSUI");
        addCodeName("07Y", "USPayrollYearEnd");
        addCodeName("08", "HumanResources");
        addCodeName("08B", "BenefitsAdministration");
        addCodeName("08C", "PeopleSoftHRCanadian");
        addCodeName("08H", "HealthAndSafety");
        addCodeName("08P", "PositionControl");
        addCodeName("08R", "RecruitmentManagement");
        addCodeName("08U", "PeopleSoftHRUS");
        addCodeName("08W", "WageAndSalary");
        addCodeName("18", "TimecardAutomation");
        // Display names for the Logistics codes.
        addCodeName("38", "AgreementManagement");
        addCodeName("39", "AdvancedStockValuation");
        addCodeName("40", "InventoryOPBase");
        addCodeName("41", "InventoryManagement");
        addCodeName("41B", "BulkStockManagement");
        addCodeName("43", "Procurement");
        addCodeName("44", "SubcontractManagement");
        addCodeName("46", "WarehouseManagement");
        addCodeName("49", "TransportationManagement");
        addCodeName("73", "MDComplementaryProducts");
        // Display names for the Manufacturing codes.
        addCodeName("30", "ProductDataManagement");
        addCodeName("3010", "ProcessDataManagement");
        addCodeName("30A", "ProductCosting");
        addCodeName("31", "ShopFloorControl");
        addCodeName("3110", "ProcessControl");
        addCodeName("31A", "ManufacturingAccounting");
        addCodeName("32", "ConfigurationManagement");
        addCodeName("32C", "CustomWorks");
        addCodeName("33", "CapacityPlanning");
        addCodeName("34", "RequirementsPlanning");
        addCodeName("34A", "AdvancedPlanningScheduling");
        addCodeName("35", "EnterpriseFacilityPlanning");
        addCodeName("36", "Forecasting");
        addCodeName("37", "QualityManagement");
        addCodeName("53", "ChangeManagement");
        // Display names for the OrderManagement codes.
        addCodeName("42", "SalesManagement");
        addCodeName("42B", "SalesOrderEntry");
        addCodeName("42E", "ECSSalesManagement");
        addCodeName("45", "AdvancedPricing");
        addCodeName("4010", "AdvancedPriceAdjustments");
        // Display names for the AssetLifecycleManagement and ProjectManagement codes, then the
        // single RealEstateManagement code.
        addCodeName("13", "PlantEquipmentManagement");
        addCodeName("48", "WorkOrderProcessing");
        addCodeName("50", "JobCostBase");
        addCodeName("51", "JobCosting");
        addCodeName("52", "ContractBilling");
        addCodeName("15", "RealEstateManagement");
        // Display names for the ServiceManagement, HomebuilderManagement and
        // ElectronicDataInterchange codes.
        addCodeName("03C", "IssueManagementSystem");
        addCodeName("17", "CustomerServiceManagement");
        addCodeName("17C", "CallManagement");
        addCodeName("48S", "ServiceBilling");
        addCodeName("4401", "HomebuilderManagement4401");
        addCodeName("44H", "HomebuilderManagement44H");
        addCodeName("47", "ElectronicCommerce");
        // Display names for the Localization codes, then the Sustainability code.
        addCodeName("70", "MultiNationalProducts");
        addCodeName("74", "EMEALocalization");
        addCodeName("74H", "Hungary");
        addCodeName("74I", "Ireland");
        addCodeName("74L", "Portugal");
        addCodeName("74M", "Denmark");
        addCodeName("74N", "Netherlands");
        addCodeName("74O", "Norway");
        addCodeName("74P", "Poland");
        addCodeName("74R", "Russia");
        addCodeName("74S", "Spain");
        addCodeName("74W", "Sweden");
        addCodeName("74Z", "CzechRepublic");
        addCodeName("75", "ASEANLocalization");
        addCodeName("75A", "Australia");
        addCodeName("75H", "Thailand");
        addCodeName("75K", "Korea");
        addCodeName("75T", "Taiwan");
        addCodeName("75Z", "NewZealand");
        addCodeName("76", "LatinAmericanLocalization");
        addCodeName("76A", "Argentina");
        addCodeName("76C", "Colombia");
        addCodeName("76H", "Chile");
        addCodeName("76M", "Mexico");
        addCodeName("76P", "Peru");
        addCodeName("76V", "Venezuela");
        addCodeName("77", "PayrollCanadian");
        addCodeName("77Y", "CanadaPayrollYearEnd");
        addCodeName("79A", "GreenhouseGasAccounting");
        // Display names for the Foundation codes.
        addCodeName("00", "FoundationEnvironment");
        addCodeName("02", "ElectronicMail");
        addCodeName("89", "ConversionPrograms");
        addCodeName("94", "SecurityOfficer");
        addCodeName("96", "ComputerOperations");
        addCodeName("97", "SoftwareInstallation");
        // Display names for the Tools codes, followed by the BusinessIntelligence codes.
        addCodeName("79", "TranslationTools");
        addCodeName("98", "TechnicalTools");
        addCodeName("98E", "ElectronicBurstAndBind");
        addCodeName("H90", "EnterpriseOneTools");
        addCodeName("H92", "InteractiveEngineOL");
        addCodeName("H93", "DataBaseAndCommunications");
        addCodeName("H94", "BatchEngine");
        addCodeName("H95", "ObjectAndEnvironmentTech");
        addCodeName("H96", "Deployment");
        addCodeName("H97", "BenchmarkingPerformance");
        addCodeName("H98", "Internet");
        addCodeName("H99", "ProductVersionControl");
        addCodeName("80", "BusinessIntelligence");
        addCodeName("83", "ManagementReportingFASTR");
    }

    /**
     * Stores the list under the normalized name, which is the same form getCodes looks up. Adding
     * the same normalized category twice replaces its code list but records the category twice in
     * categories, so getAllCodes would return that list twice.
     */
    private static void addCategory(String category, String codes) {
        String normalized = ConfigSettings.normalize(category);
        ArrayList<String> codeList = new ArrayList<>();
        for (String code : ConfigSettings.split(codes, true, ",")) {
            codeList.add(code);
        }
        codesByCategory.put(normalized, codeList);
        categories.add(normalized);
    }

    /**
     * A later call for the same code replaces the earlier name.
     */
    private static void addCodeName(String code, String name) {
        nameByCode.put(code, name);
    }

    /**
     * Returns null for a category that was never added. Otherwise it returns the stored list
     * itself, so changes made to that list show in later lookups and in getAllCodes.
     */
    public static ArrayList<String> getCodes(String category) {
        return codesByCategory.get(ConfigSettings.normalize(category));
    }

    public static ArrayList<String> getAllCodes() {
        // Builds a new list on each call, in category order and then in each category's listed
        // order. A code listed under two categories appears twice.
        ArrayList<String> allCodes = new ArrayList<>();
        for (String category : categories) {
            ArrayList<String> codeList = codesByCategory.get(category);
            for (String code : codeList) {
                allCodes.add(code);
            }
        }
        return allCodes;
    }

    public static String getCodeName(String code) {
        // The match on the code is exact and case-sensitive. An unknown code gets the default
        // name, so this method never returns null: getCodeName("99") returns SystemCode_99.
        String name = nameByCode.get(code);
        return name != null ? name : defaultCodeName(code);
    }

    public static String defaultCodeName(String code) {
        // Gives the fallback name for any code, whether it has a name or not. "ABC" becomes
        // SystemCode_ABC, and a null code gives SystemCode_null.
        return "SystemCode_" + code;
    }
}
