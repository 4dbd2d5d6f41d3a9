// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.simple;

import java.util.List;
import net.alleza.api.simple.LabelAndTodos;
import net.alleza.api.simple.Todo;
import net.alleza.api.simple.TodoCrup;

public interface ServiceTodo extends ServiceLabeled<Todo, TodoCrup> {
	Todo toggleDone(long id, boolean done);

	List<LabelAndTodos> labelsAndTodos(boolean hideForeign);
}
