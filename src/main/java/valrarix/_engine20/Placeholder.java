/*
 * Declares an empty final class with no fields or methods.
 */
package valrarix._engine20;

public final class Placeholder
{
}
