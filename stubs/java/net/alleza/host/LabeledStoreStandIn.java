// Stand-in for the host program (see README): the in-memory store of one kind of labeled items
// (bookmarks, notes, todos) of its one user. What it creates in a rolled-back transaction is removed.
package net.alleza.host;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import net.alleza.api.simple.Label;
import net.alleza.api.simple.LabelCrup;
import net.alleza.api.simple.LabeledItem;
import net.alleza.api.simple.LabeledItemCrup;
import net.alleza.api.user.UserWithRight;
import net.alleza.core.api.common.Pi;
import net.alleza.core.api.ex.NotFoundException;
import net.alleza.core.api.simple.ServiceLabeled;

import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Keeps labels, their shares and items in maps, with labels and items drawing ids from one shared
 * counter. Items are built by converting the create or update body to the item class with Jackson,
 * then setting the id and the looked-up label. The filtered and searched listings pass their
 * matches to Paging.page together with the comparator from order, which subclasses may override
 * for their own order constants.
 */
public abstract class LabeledStoreStandIn<T extends LabeledItem, C extends LabeledItemCrup> implements ServiceLabeled<T, C> {

	private static final ObjectMapper JSON = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

	private final Class<T> type;
	private final AtomicLong ids = new AtomicLong();
	private final Map<Long, Label> labels = new ConcurrentSkipListMap<>();
	private final Map<Long, Collection<UserWithRight>> shares = new ConcurrentHashMap<>();
	private final Map<Long, T> items = new ConcurrentSkipListMap<>();

	protected LabeledStoreStandIn(Class<T> type) {
		this.type = type;
	}

	/** The comparator of an order constant; this one orders by name. */
	protected Comparator<T> order(Enum<?> order) {
		return Comparator.comparing((T item) -> item.name, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER)).thenComparingLong(item -> item.id);
	}

	@Override
	public Label labelCreate(LabelCrup labelCrup) {
		Label label = new Label();
		label.id = ids.incrementAndGet();
		label.name = labelCrup.name;
		labels.put(label.id, label);
		undoOnRollback(() -> labels.remove(label.id));
		return label;
	}

	@Override
	public Label labelUpdate(long id, LabelCrup labelCrup) {
		Label label = labelGet(id);
		label.name = labelCrup.name;
		return label;
	}

	/** Deletes the label with its items. */
	@Override
	public void labelDelete(long id) {
		labelGet(id);
		items.values().removeIf(item -> item.label.id == id);
		labels.remove(id);
		shares.remove(id);
	}

	@Override
	public Label labelGet(long id) {
		Label label = labels.get(id);
		if (label == null) {
			throw new NotFoundException("No label " + id);
		}
		return label;
	}

	/** The one user owns every label, so none is foreign and all are writeable. */
	@Override
	public List<Label> labelsGet(boolean hideForeign, boolean writeableOnly) {
		return labels.values().stream().sorted(Comparator.comparing(Label::getName, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER))).collect(Collectors.toList());
	}

	@Override
	public Collection<UserWithRight> labelShares(long id) {
		labelGet(id);
		return shares.getOrDefault(id, new ArrayList<>());
	}

	@Override
	public Collection<UserWithRight> labelShares(long id, Collection<UserWithRight> shares) {
		labelGet(id);
		this.shares.put(id, shares);
		return shares;
	}

	@Override
	public long labelIdGetWithCreate(String name) {
		return labels.values().stream().filter(label -> Objects.equals(label.name, name)).findFirst().orElseGet(() -> {
			LabelCrup crup = new LabelCrup();
			crup.name = name;
			return labelCreate(crup);
		}).id;
	}

	@Override
	public T itemCreate(C crup) {
		T item = toItem(ids.incrementAndGet(), crup);
		undoOnRollback(() -> items.remove(item.id));
		return item;
	}

	@Override
	public T itemUpdate(long id, C crup) {
		itemGet(id);
		return toItem(id, crup);
	}

	@Override
	public void itemDelete(long id) {
		itemGet(id);
		items.remove(id);
	}

	@Override
	public T itemGet(long id) {
		T item = items.get(id);
		if (item == null) {
			throw new NotFoundException("No item " + id);
		}
		return item;
	}

	@Override
	public List<T> getFiltered(long labelId, Pi pi) {
		labelGet(labelId);
		return Paging.page(items.values().stream().filter(item -> item.label.id == labelId), pi, order(pi.order));
	}

	@Override
	public List<T> getSearched(String searchString, Pi pi) {
		String part = searchString.toLowerCase();
		return Paging.page(items.values().stream().filter(item -> item.name != null && item.name.toLowerCase().contains(part)), pi, order(pi.order));
	}

	@Override
	public List<T> getAll() {
		return new ArrayList<>(items.values());
	}

	/** Stores the item the crup gives under this id; its label must exist. */
	private T toItem(long id, C crup) {
		Label label = labelGet(crup.labelId);
		T item = JSON.convertValue(crup, type);
		item.id = id;
		item.label = label;
		items.put(id, item);
		return item;
	}

	private static void undoOnRollback(Runnable undo) {
		if (TransactionSynchronizationManager.isSynchronizationActive()) {
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
				@Override
				public void afterCompletion(int status) {
					if (status == STATUS_ROLLED_BACK) {
						undo.run();
					}
				}
			});
		}
	}
}
