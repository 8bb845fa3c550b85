/*
 * Adds a withdrawn amount, held as a float, and a charm-point count to the fields inherited from
 * CommonResponse.
 */
package cc.garbelix.response;

public class WithdrawResponse extends CommonResponse
{
	private float amount;
	private int charmPoints;

	public float getAmount()
	{
		return amount;
	}

	public void setAmount(float amount)
	{
		this.amount = amount;
	}

	public int getCharmPoints()
	{
		return charmPoints;
	}

	public void setCharmPoints(int charmPoints)
	{
		this.charmPoints = charmPoints;
	}

}
