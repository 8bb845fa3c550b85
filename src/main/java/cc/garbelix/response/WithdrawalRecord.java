/*
 * Holds one exchange entry: an int exchanged value, an update time kept as an unparsed String, a
 * charm-point count and a cash amount as a double, each with an unchecked getter and setter.
 */
package cc.garbelix.response;

public class WithdrawalRecord
{
	private int exchanged;
	private String updatetime;
	private int charmspoints;
	private double cash;
		
	public int getExchanged()
	{
		return exchanged;
	}
	
	public void setExchanged(int exchanged)
	{
		this.exchanged = exchanged;
	}
	
	public String getUpdatetime()
	{
		return updatetime;
	}
	
	public void setUpdatetime(String updatetime)
	{
		this.updatetime = updatetime;
	}
	
	public int getCharmspoints()
	{
		return charmspoints;
	}
	
	public void setCharmspoints(int charmspoints)
	{
		this.charmspoints = charmspoints;
	}

	public double getCash()
	{
		return cash;
	}

	public void setCash(double cash)
	{
		this.cash = cash;
	}
	

}
