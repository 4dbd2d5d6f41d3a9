// Stand-in for the host program (see README): its todos, in memory.
package net.alleza.host;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import net.alleza.api.simple.LabelAndTodos;
import net.alleza.api.simple.OrderTodo;
import net.alleza.api.simple.Todo;
import net.alleza.api.simple.TodoCrup;
import net.alleza.core.api.common.Pi;
import net.alleza.core.api.simple.ServiceTodo;

import org.springframework.stereotype.Service;

@Service
public class ServiceTodoStandIn extends LabeledStoreStandIn<Todo, TodoCrup> implements ServiceTodo {

	public ServiceTodoStandIn() {
		super(Todo.class);
	}

	@Override
	protected Comparator<Todo> order(Enum<?> order) {
		Comparator<Todo> byName = super.order(order);
		return order == OrderTodo.DONE ? Comparator.comparing((Todo todo) -> todo.done).thenComparing(byName) : byName;
	}

	@Override
	public Todo toggleDone(long id, boolean done) {
		Todo todo = itemGet(id);
		todo.done = done;
		return todo;
	}

	@Override
	public List<LabelAndTodos> labelsAndTodos(boolean hideForeign) {
		return labelsGet(hideForeign, false).stream().map(label -> {
			LabelAndTodos labelAndTodos = new LabelAndTodos();
			labelAndTodos.label = label;
			labelAndTodos.todos = getFiltered(label.id, new Pi(0, 0, "asc", OrderTodo.NAME));
			return labelAndTodos;
		}).collect(Collectors.toList());
	}
}
