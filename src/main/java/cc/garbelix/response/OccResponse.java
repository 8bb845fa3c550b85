package cc.garbelix.response;

import java.util.List;

public class OccResponse extends CommonResponse{

	/**
	 * Package-private, not private, so code in the same package can read or replace it without the
	 * accessors.
	 */
	List<Todo> positions;

	public List<Todo> getPositions() {
		return positions;
	}

	public void setPositions(List<Todo> positions) {
		this.positions = positions;
	}
}
