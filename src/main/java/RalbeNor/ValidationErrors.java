package RalbeNor;

import java.util.ArrayList;
import java.util.List;

/** Validation errors reported against an X12 schema, in report order. */
class ValidationErrors
{
	/** One error: internal code, message, segment position and text, and the X12 syntax error code. */
	record Error(int code, String message, int segmentIndex, String segmentText, String context, String syntaxCode,
		String detail, int count, int line, int column) { }

	private final List<Error> errors = new ArrayList<>();

	public void report(int code, String message, int segmentIndex, String segmentText, String context,
		String syntaxCode, String detail, int count, int line, int column)
	{
		errors.add(new Error(code, message, segmentIndex, segmentText, context, syntaxCode, detail, count, line, column));
	}

	public List<Error> getErrors()
	{
		return errors;
	}
}
