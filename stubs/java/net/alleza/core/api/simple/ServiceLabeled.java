// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.simple;

import java.util.Collection;
import java.util.List;
import net.alleza.api.simple.Label;
import net.alleza.api.simple.LabelCrup;
import net.alleza.api.user.UserWithRight;
import net.alleza.core.api.common.Pi;

/** What the services of bookmarks, notes and todos have in common: labels, and items under them. */
public interface ServiceLabeled<TYPE, TYPE_CRUP> {
	Label labelCreate(LabelCrup labelCrup);

	Label labelUpdate(long id, LabelCrup labelCrup);

	void labelDelete(long id);

	Label labelGet(long id);

	List<Label> labelsGet(boolean hideForeign, boolean writeableOnly);

	Collection<UserWithRight> labelShares(long id);

	Collection<UserWithRight> labelShares(long id, Collection<UserWithRight> shares);

	/** The id of the label with this name, created when there is none. */
	long labelIdGetWithCreate(String name);

	TYPE itemCreate(TYPE_CRUP crup);

	TYPE itemUpdate(long id, TYPE_CRUP crup);

	void itemDelete(long id);

	TYPE itemGet(long id);

	List<TYPE> getFiltered(long labelId, Pi pi);

	List<TYPE> getSearched(String searchString, Pi pi);

	List<TYPE> getAll();
}
