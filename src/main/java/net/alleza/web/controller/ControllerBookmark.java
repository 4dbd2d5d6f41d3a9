/*
 * Serves bookmark labels and bookmark items over HTTP, implementing the ControllerLabeled contract
 * with Bookmark, BookmarkCrup and OrderBookmark as its item, payload and sort types. Every handler
 * passes its path, body or query values to the one injected ServiceBookmark and returns the
 * service result unchanged, so all checks and storage happen there. Handlers on the same path are
 * told apart only by HTTP method, for example GET, POST and DELETE on /label/{id}.
 */
package net.alleza.web.controller;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import net.alleza.api.simple.Bookmark;
import net.alleza.api.simple.BookmarkCrup;
import net.alleza.api.simple.Label;
import net.alleza.api.simple.LabelCrup;
import net.alleza.api.simple.OrderBookmark;
import net.alleza.api.user.UserWithRight;
import net.alleza.core.api.common.Pi;
import net.alleza.core.api.simple.ServiceBookmark;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value="/api/b")
public class ControllerBookmark implements ControllerLabeled<Bookmark, BookmarkCrup, OrderBookmark>
{
	/**
	 * The only state. Spring controllers are singletons by default, so this one service instance
	 * handles every concurrent request.
	 */
	@Autowired
	private ServiceBookmark serviceBookmark;
	
	@Override
	@RequestMapping(value="/label",method=RequestMethod.POST)
	public @ResponseBody Label labelCreate(@RequestBody LabelCrup labelCrup) {
		return serviceBookmark.labelCreate(labelCrup);
	}

	@Override
	@RequestMapping(value="/label/{id}",method=RequestMethod.POST)
	public @ResponseBody Label labelUpdate(@PathVariable("id") long id, @RequestBody LabelCrup labelCrup) {
		return serviceBookmark.labelUpdate(id, labelCrup);
	}

	/**
	 * Declaring HttpServletResponse makes Spring treat this void handler as having handled the
	 * response, so no view is resolved. Nothing is written, so the client gets an empty body with
	 * the default status.
	 */
	@Override
	@RequestMapping(value="/label/{id}",method=RequestMethod.DELETE)
	public void labelDelete(@PathVariable("id") long id, HttpServletResponse res) {
		serviceBookmark.labelDelete(id);
	}

	/**
	 * POST on the shares path submits shares. The GET overload that takes only the id reads them,
	 * and Spring picks between the two by method.
	 */
	@Override
	@RequestMapping(value="/label/{id}/shares",method=RequestMethod.POST)
	public @ResponseBody Collection<UserWithRight> labelShares(@PathVariable("id") long id, @RequestBody Collection<UserWithRight> shares) {
		return serviceBookmark.labelShares(id, shares);	
	}

	@Override
	@RequestMapping(value="/label/{id}",method=RequestMethod.GET)
	public @ResponseBody Label labelGet(@PathVariable("id") long id) {
		return serviceBookmark.labelGet(id);
	}

	@Override
	@RequestMapping(value="/labels/all",method=RequestMethod.GET)
	public @ResponseBody List<Label> labelsGet() {
		// Both flags are false here. labelsWriteable below differs only by passing true as the
		// second flag.
		return serviceBookmark.labelsGet(false, false);
	}

	@Override
	@RequestMapping(value="/labels/writeable",method=RequestMethod.GET)
	public @ResponseBody List<Label> labelsWriteable() {
		return serviceBookmark.labelsGet(false, true);
	}

	@Override
	@RequestMapping(value="/label/{id}/shares",method=RequestMethod.GET)
	public @ResponseBody Collection<UserWithRight> labelShares(@PathVariable("id") long id) {
		return serviceBookmark.labelShares(id);		
	}

	@Override
	@RequestMapping(value="/item",method=RequestMethod.POST)
	public @ResponseBody Bookmark itemCreate(@RequestBody BookmarkCrup bookmarkCrup) {
		return serviceBookmark.itemCreate(bookmarkCrup);
	}

	/**
	 * Updates use POST with the id in the path, not PUT. The body has the same payload type as
	 * create.
	 */
	@Override
	@RequestMapping(value="/item/{id}",method=RequestMethod.POST)
	public @ResponseBody Bookmark itemUpdate(@PathVariable("id") long id, @RequestBody BookmarkCrup bookmarkUpdate) {
		return serviceBookmark.itemUpdate(id, bookmarkUpdate);
	}

	/**
	 * Uses the same empty-response pattern as labelDelete.
	 */
	@Override
	@RequestMapping(value="/item/{id}",method=RequestMethod.DELETE)
	public void itemDelete(@PathVariable("id") long id, HttpServletResponse res) {
		serviceBookmark.itemDelete(id);	
	}

	@Override
	@RequestMapping(value="/item/{id}",method=RequestMethod.GET)
	public @ResponseBody Bookmark itemGet(@PathVariable("id") long id) {
		return serviceBookmark.itemGet(id);
	}

	/**
	 * A missing lid rejects the request before this method runs. The others fall back to fr=0,
	 * mr=0, dir=asc and order=NAME. The order text is converted to an OrderBookmark constant by
	 * name, so an unknown name fails conversion. For example, ?lid=7 reaches the service as label
	 * 7 with Pi(0, 0, "asc", NAME).
	 */
	@Override
	@RequestMapping(value="/items/list",method=RequestMethod.GET)
	public @ResponseBody List<Bookmark> itemsList(
			@RequestParam(value="lid",required=true) long labelID,
			@RequestParam(value="fr",required=false,defaultValue="0") int fr,
			@RequestParam(value="mr",required=false,defaultValue="0") int mr,
			@RequestParam(value="dir",required=false,defaultValue="asc") String dir,
			@RequestParam(value="order",required=false,defaultValue="NAME") OrderBookmark order) {
		return serviceBookmark.getFiltered(labelID, new Pi(fr, mr, dir, order));
	}

	/**
	 * Takes the same defaults as itemsList, but the required search string s replaces the label id
	 * and goes to getSearched as given.
	 */
	@Override
	@RequestMapping(value="/items/search",method=RequestMethod.GET)
	public @ResponseBody List<Bookmark> itemsSearch(
			@RequestParam(value="s",required=true) String searchString,
			@RequestParam(value="fr",required=false,defaultValue="0") int fr,
			@RequestParam(value="mr",required=false,defaultValue="0") int mr,
			@RequestParam(value="dir",required=false,defaultValue="asc") String dir,
			@RequestParam(value="order",required=false,defaultValue="NAME") OrderBookmark order) {
		return serviceBookmark.getSearched(searchString, new Pi(fr, mr, dir, order));
	}
}
