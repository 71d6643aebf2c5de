package valrarix._engine20;

/**
 * Callback that receives a changed value along with an integer status.
 */
public interface ValueCallback {
	public void onValueChanged(Object newValue, int status);
}
