/*
 * Holds a raw result string and, after parse, the value of its resultStatus entry.
 */
package cc.garbelix.pay;

/**
 * 支付宝支付结果: reads resultStatus out of "resultStatus={9000};result={...};memo={...}"; "9000" means paid.
 */
public class PayResult {

	private final String rawResult;

	private String resultStatus;

	public PayResult(String rawResult) {
		this.rawResult = rawResult;
	}

	public void parse() {
		if (rawResult == null) {
			return;
		}
		// "resultStatus={9000};memo={}" yields "9000"; malformed parts are skipped and a later
		// resultStatus overrides an earlier one.
		for (String part : rawResult.split(";")) {
			int start = part.indexOf("={");
			if (start < 0 || !part.endsWith("}")) {
				continue;
			}
			if (part.substring(0, start).equals("resultStatus")) {
				resultStatus = part.substring(start + 2, part.length() - 1);
			}
		}
	}

	/**
	 * Null until parse finds the key.
	 */
	public String getResultStatus() {
		return resultStatus;
	}
}
