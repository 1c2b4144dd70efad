package fr.inria.oak.qf.costmodel;

/**
 * Thrown when the access cost of an atom reformulation cannot be computed.
 */
public final class AccessCostCalculationException extends Exception {

	/**
	 * Bumped only if the serialized form of this exception changes.
	 */
	private static final long serialVersionUID = 1L;

	public AccessCostCalculationException() {
		super();
	}

	public AccessCostCalculationException(String msg) {
		super(msg);
	}
}
