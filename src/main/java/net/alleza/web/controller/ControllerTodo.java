package net.alleza.web.controller;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import net.alleza.api.simple.Label;
import net.alleza.api.simple.LabelAndTodos;
import net.alleza.api.simple.LabelCrup;
import net.alleza.api.simple.OrderTodo;
import net.alleza.api.simple.Todo;
import net.alleza.api.simple.TodoCrup;
import net.alleza.api.user.UserWithRight;
import net.alleza.core.api.common.Pi;
import net.alleza.core.api.simple.ServiceTodo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller for accessing the Todos Service.
 */
@Controller
@RequestMapping("/api/t")
public class ControllerTodo implements ControllerLabeled<Todo, TodoCrup, OrderTodo>{

  /**
   * Injected by Spring; the only dependency, and the target of every handler below.
   */
  @Autowired
  private ServiceTodo serviceTodo;

  @Override
  @RequestMapping(value = "/label", method = RequestMethod.POST)
  @ResponseBody
  public Label labelCreate(@RequestBody LabelCrup labelCrup) {
    return serviceTodo.labelCreate(labelCrup);
  }

  /**
   * Shares its path with labelGet and labelDelete; POST here means update, selected by HTTP
   * method.
   */
  @Override
  @RequestMapping(value = "/label/{id}", method = RequestMethod.POST)
  @ResponseBody
  public Label labelUpdate(@PathVariable("id") long id, @RequestBody LabelCrup labelCrup) {
    return serviceTodo.labelUpdate(id, labelCrup);
  }

  /**
   * Void return plus a servlet response parameter tells Spring MVC the response is already
   * handled. No view is rendered and the body stays empty on success.
   */
  @Override
  @RequestMapping(value = "/label/{id}", method = RequestMethod.DELETE)
  public void labelDelete(@PathVariable("id") long id, HttpServletResponse res) {
    serviceTodo.labelDelete(id);
  }

  @Override
  @RequestMapping(value = "/label/{id}/shares", method = RequestMethod.POST)
  @ResponseBody
  public Collection<UserWithRight> labelShares(@PathVariable("id") long id, @RequestBody Collection<UserWithRight> shares) {
    return serviceTodo.labelShares(id, shares);
  }

  @Override
  @RequestMapping(value = "/label/{id}", method = RequestMethod.GET)
  @ResponseBody
  public Label labelGet(@PathVariable("id") long id) {
    return serviceTodo.labelGet(id);
  }

  @Override
  @RequestMapping(value = "/labels/all", method = RequestMethod.GET)
  @ResponseBody
  public List<Label> labelsGet() {
    return serviceTodo.labelsGet(false, false);
  }

  /**
   * Same service call as labelsGet with the second flag switched from false to true, which yields
   * the writeable subset.
   */
  @Override
  @RequestMapping(value = "/labels/writeable", method = RequestMethod.GET)
  @ResponseBody
  public List<Label> labelsWriteable() {
    return serviceTodo.labelsGet(false, true);
  }

  @Override
  @RequestMapping(value = "/label/{id}/shares", method = RequestMethod.GET)
  @ResponseBody
  public Collection<UserWithRight> labelShares(@PathVariable("id") long id) {
    return serviceTodo.labelShares(id);
  }

  @Override
  @RequestMapping(value = "/item", method = RequestMethod.POST)
  @ResponseBody
  public Todo itemCreate(@RequestBody TodoCrup create) {
    return serviceTodo.itemCreate(create);
  }

  @Override
  @RequestMapping(value = "/item/{id}", method = RequestMethod.POST)
  @ResponseBody
  public Todo itemUpdate(@PathVariable("id") long id, @RequestBody TodoCrup update) {
    return serviceTodo.itemUpdate(id, update);
  }

  @Override
  @RequestMapping(value = "/item/{id}", method = RequestMethod.DELETE)
  public void itemDelete(@PathVariable("id") long id, HttpServletResponse res) {
    serviceTodo.itemDelete(id);
  }

  @RequestMapping(value = "/item/{id}/toggle", method = RequestMethod.POST)
  @ResponseBody
  public Todo itemToggle(@PathVariable("id") long id, @RequestBody boolean done) {
    return serviceTodo.toggleDone(id, done);
  }

  @Override
  @RequestMapping(value = "/item/{id}", method = RequestMethod.GET)
  @ResponseBody
  public Todo itemGet(@PathVariable("id") long id) {
    return serviceTodo.itemGet(id);
  }

  /**
   * Requires lid. It defaults fr and mr to 0, dir to "asc" and order to NAME. An order value that
   * names no OrderTodo constant fails conversion before the handler runs.
   */
  @Override
  @RequestMapping(value = "/items/list", method = RequestMethod.GET)
  @ResponseBody
  public List<Todo> itemsList(@RequestParam(value = "lid", required = true) long labelID,
                              @RequestParam(value = "fr", required = false, defaultValue = "0") int fr,
                              @RequestParam(value = "mr", required = false, defaultValue = "0") int mr,
                              @RequestParam(value = "dir", required = false, defaultValue = "asc") String dir,
                              @RequestParam(value = "order", required = false, defaultValue = "NAME") OrderTodo order) {
    return serviceTodo.getFiltered(labelID, new Pi(fr, mr, dir, order));
  }

  /**
   * Shares the paging and order handling of itemsList; only the selector differs, the required
   * search string s in place of the label id.
   */
  @Override
  @RequestMapping(value = "/items/search", method = RequestMethod.GET)
  @ResponseBody
  public List<Todo> itemsSearch(@RequestParam(value = "s", required = true) String searchString,
                                @RequestParam(value = "fr", required = false, defaultValue = "0") int fr,
                                @RequestParam(value = "mr", required = false, defaultValue = "0") int mr,
                                @RequestParam(value = "dir", required = false, defaultValue = "asc") String dir,
                                @RequestParam(value = "order", required = false, defaultValue = "NAME") OrderTodo order) {
    return serviceTodo.getSearched(searchString, new Pi(fr, mr, dir, order));
  }

  @RequestMapping(value = "/items/allWithLabel", method = RequestMethod.GET)
  @ResponseBody
  public List<LabelAndTodos> itemsAllWithLabel() {
      return serviceTodo.labelsAndTodos(false);
  }
}
