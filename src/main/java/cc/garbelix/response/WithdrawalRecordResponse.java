/*
 * Extends CommonResponse with a list of WithdrawalRecord entries, stored and returned by
 * reference, null until set.
 */
package cc.garbelix.response;

import java.util.List;

public class WithdrawalRecordResponse extends CommonResponse
{
	private List<WithdrawalRecord> listExchanges;

	public List<WithdrawalRecord> getListExchanges()
	{
		return listExchanges;
	}

	public void setListExchanges(List<WithdrawalRecord> listExchanges)
	{
		this.listExchanges = listExchanges;
	}
}
