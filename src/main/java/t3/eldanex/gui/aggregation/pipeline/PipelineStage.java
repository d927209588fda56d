package t3.eldanex.gui.aggregation.pipeline;

/**
 * One stage of an aggregation pipeline as the field completion reads it: its operator (such as
 * "$group"), whether it is enabled, and its body's text.
 */
public interface PipelineStage {
	/**
	 * The operator with its dollar sign, as in "$group".
	 */
	String getOperator();

	boolean isEnabled();

	String getBody();
}
