/*
 * Defines the shared HTTP contract for controllers of labeled item types. It covers label create,
 * update, delete, read, listing and sharing, plus item create, update, delete, read, listing by
 * label and search. TYPE_TO is the returned item, TYPE_CRUP the create and update payload, and
 * TYPE_ORDER the sort key bound from the order parameter.
 */
package net.alleza.web.controller;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import net.alleza.api.simple.Label;
import net.alleza.api.simple.LabelCrup;
import net.alleza.api.user.UserWithRight;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

public interface ControllerLabeled<TYPE_TO, TYPE_CRUP, TYPE_ORDER>
{
	Label labelCreate(@RequestBody LabelCrup labelCrup);
	
	Label labelUpdate(@PathVariable("id") long id, @RequestBody LabelCrup labelCrup);

	void labelDelete(@PathVariable("id") long id, HttpServletResponse res);

	/**
	 * Two labelShares overloads: with a body they submit shares, and with only the id they read
	 * them. ControllerBookmark maps both to one path split by HTTP method.
	 */
	Collection<UserWithRight> labelShares(@PathVariable("id") long id, @RequestBody Collection<UserWithRight> shares);

	Label labelGet(@PathVariable("id") long id);

	List<Label> labelsGet();

	List<Label> labelsWriteable();

	Collection<UserWithRight> labelShares(@PathVariable("id") long id);

	TYPE_TO itemCreate(@RequestBody TYPE_CRUP crup);

	TYPE_TO itemUpdate(@PathVariable("id") long id, @RequestBody TYPE_CRUP crup);

	void itemDelete(@PathVariable("id") long id, HttpServletResponse res);

	TYPE_TO itemGet(@PathVariable("id") long id);

	/**
	 * ControllerBookmark repeats these defaults on its own parameters. lid here and s in
	 * itemsSearch are the only required values.
	 */
	List<TYPE_TO> itemsList(
			@RequestParam(value="lid",required=true) long lid,
			@RequestParam(value="fr",required=false,defaultValue="0") int fr,
			@RequestParam(value="mr",required=false,defaultValue="0") int mr,
			@RequestParam(value="dir",required=false,defaultValue="asc") String dir,
			@RequestParam(value="order",required=false,defaultValue="NAME") TYPE_ORDER order);
	
	List<TYPE_TO> itemsSearch(
			@RequestParam(value="s",required=true) String s,
			@RequestParam(value="fr",required=false,defaultValue="0") int fr,
			@RequestParam(value="mr",required=false,defaultValue="0") int mr,
			@RequestParam(value="dir",required=false,defaultValue="asc") String dir,
			@RequestParam(value="order",required=false,defaultValue="NAME") TYPE_ORDER order);
}
