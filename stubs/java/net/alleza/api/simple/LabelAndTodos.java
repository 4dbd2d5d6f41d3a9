// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.simple;

import java.util.List;

public class LabelAndTodos {
	public Label label;
	public List<Todo> todos;
}
