/*
 * Exposes note labels and notes as JSON over HTTP under /api/n. Each handler passes its path
 * variable, request body or query parameters straight to the injected ServiceNote and returns that
 * result unchanged. Label routes cover create, update, delete, fetching, listing and sharing. Item
 * routes cover create, update, delete, fetch, listing by label and text search. The controller
 * holds no state beyond the service reference, so checks on rights, input or unknown ids rest with
 * the service.
 */
package net.alleza.web.controller;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import net.alleza.api.simple.Label;
import net.alleza.api.simple.LabelCrup;
import net.alleza.api.simple.Note;
import net.alleza.api.simple.NoteCrup;
import net.alleza.api.simple.OrderNote;
import net.alleza.api.user.UserWithRight;
import net.alleza.core.api.common.Pi;
import net.alleza.core.api.simple.ServiceNote;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller for accessing the Notes Service.
 */
@Controller
@RequestMapping("/api/n")
public class ControllerNote implements ControllerLabeled<Note, NoteCrup, OrderNote>{

  /**
   * The single collaborator; Spring injects it, and every handler here delegates to it and does no
   * other work.
   */
  @Autowired
  private ServiceNote serviceNote;

  @Override
  @RequestMapping(value = "/label", method = RequestMethod.POST)
  @ResponseBody
  public Label labelCreate(@RequestBody LabelCrup labelCrup) {
    return serviceNote.labelCreate(labelCrup);
  }

  /**
   * Updates use POST on the same path that GET reads and DELETE removes, so the HTTP method alone
   * selects the handler for /label/{id}.
   */
  @Override
  @RequestMapping(value = "/label/{id}", method = RequestMethod.POST)
  @ResponseBody
  public Label labelUpdate(@PathVariable("id") long id, @RequestBody LabelCrup labelCrup) {
    return serviceNote.labelUpdate(id, labelCrup);
  }

  @Override
  @RequestMapping(value = "/label/{id}", method = RequestMethod.DELETE)
  public void labelDelete(@PathVariable("id") long id, HttpServletResponse res) {
    serviceNote.labelDelete(id);
  }

  /**
   * POST with a body sends a collection of user-rights pairs for the label. The GET overload on
   * the same path, further down, only reads them.
   */
  @Override
  @RequestMapping(value = "/label/{id}/shares", method = RequestMethod.POST)
  @ResponseBody
  public Collection<UserWithRight> labelShares(@PathVariable("id") long id, @RequestBody Collection<UserWithRight> shares) {
    return serviceNote.labelShares(id, shares);
  }

  @Override
  @RequestMapping(value = "/label/{id}", method = RequestMethod.GET)
  @ResponseBody
  public Label labelGet(@PathVariable("id") long id) {
    return serviceNote.labelGet(id);
  }

  @Override
  @RequestMapping(value = "/labels/all", method = RequestMethod.GET)
  @ResponseBody
  public List<Label> labelsGet() {
    // Differs from labelsWriteable only in the second flag passed to labelsGet, false here and
    // true there; the first flag is false in both.
    return serviceNote.labelsGet(false, false);
  }

  @Override
  @RequestMapping(value = "/labels/writeable", method = RequestMethod.GET)
  @ResponseBody
  public List<Label> labelsWriteable() {
    return serviceNote.labelsGet(false, true);
  }

  @Override
  @RequestMapping(value = "/label/{id}/shares", method = RequestMethod.GET)
  @ResponseBody
  public Collection<UserWithRight> labelShares(@PathVariable("id") long id) {
    return serviceNote.labelShares(id);
  }

  @Override
  @RequestMapping(value = "/item", method = RequestMethod.POST)
  @ResponseBody
  public Note itemCreate(@RequestBody NoteCrup create) {
    return serviceNote.itemCreate(create);
  }

  @Override
  @RequestMapping(value = "/item/{id}", method = RequestMethod.POST)
  @ResponseBody
  public Note itemUpdate(@PathVariable("id") long id, @RequestBody NoteCrup update) {
    return serviceNote.itemUpdate(id, update);
  }

  @Override
  @RequestMapping(value = "/item/{id}", method = RequestMethod.DELETE)
  public void itemDelete(@PathVariable("id") long id, HttpServletResponse res) {
    serviceNote.itemDelete(id);
  }

  @Override
  @RequestMapping(value = "/item/{id}", method = RequestMethod.GET)
  @ResponseBody
  public Note itemGet(@PathVariable("id") long id) {
    return serviceNote.itemGet(id);
  }

  /**
   * lid is required, so a request without it fails binding before the service is called. The other
   * parameters fall back to fr=0, mr=0, dir="asc" and order=NAME. Spring converts order by enum
   * constant name, so a value that is not an OrderNote constant is rejected at binding.
   */
  @Override
  @RequestMapping(value = "/items/list", method = RequestMethod.GET)
  @ResponseBody
  public List<Note> itemsList(@RequestParam(value = "lid", required = true) long labelID,
                              @RequestParam(value = "fr", required = false, defaultValue = "0") int fr,
                              @RequestParam(value = "mr", required = false, defaultValue = "0") int mr,
                              @RequestParam(value = "dir", required = false, defaultValue = "asc") String dir,
                              @RequestParam(value = "order", required = false, defaultValue = "NAME") OrderNote order) {
    // The four paging and order values are bundled in the given order into one object for the
    // service, which applies them to the notes under the label.
    return serviceNote.getFiltered(labelID, new Pi(fr, mr, dir, order));
  }

  @Override
  @RequestMapping(value = "/items/search", method = RequestMethod.GET)
  @ResponseBody
  public List<Note> itemsSearch(@RequestParam(value = "s", required = true) String searchString,
                                @RequestParam(value = "fr", required = false, defaultValue = "0") int fr,
                                @RequestParam(value = "mr", required = false, defaultValue = "0") int mr,
                                @RequestParam(value = "dir", required = false, defaultValue = "asc") String dir,
                                @RequestParam(value = "order", required = false, defaultValue = "NAME") OrderNote order) {
    // Uses the same parameter bundle as itemsList, but the service selects by the required search
    // string s instead of a label id.
    return serviceNote.getSearched(searchString, new Pi(fr, mr, dir, order));
  }
}
