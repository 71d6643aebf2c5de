package valrarix._engine20;

/**
 * Has no members and cannot be subclassed, so it carries no state.
 */
public final class EmptyHolder {
	//Intentionally empty.
}
