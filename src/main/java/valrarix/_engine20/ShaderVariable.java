/*
 * Records one resolved shader attribute or uniform: its GL location, component count and owning
 * program.
 */
package valrarix._engine20;

final class ShaderVariable {
	public ShaderVariable(ShaderProgram owner, int location, int size) {
		this.owner = owner;
		this.location = location;
		this.size = size;
	}
	
	final ShaderProgram owner;
	public final int location;
	public final int size;
}
