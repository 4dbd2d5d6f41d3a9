// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.iot;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import net.alleza.api.iot.DataAggregation;
import net.alleza.api.iot.IotAction;
import net.alleza.api.iot.PullConfig;
import net.alleza.api.iot.Thing;
import net.alleza.api.iot.ThingCreate;
import net.alleza.api.iot.ThingUpdate;
import net.alleza.api.iot.data.LmValue;
import net.alleza.api.user.User;

public interface ServiceIot {
	Thing itemCreate(ThingCreate thingCreate);

	Thing itemUpdate(long id, ThingUpdate thingUpdate);

	void itemDelete(long id);

	List<Thing> items(boolean hideOwn, boolean hideForeign);

	Collection<User> itemShares(long id);

	Collection<User> itemSharesUpdate(long id, Collection<User> shares);

	PullConfig itemPullConfig(long id);

	PullConfig itemPullConfigUpdate(long id, PullConfig pullConfig);

	IotAction itemAction(long id);

	IotAction itemActionUpdate(long id, IotAction action);

	/** Sends a JSON body to the thing and answers its value. */
	LmValue control(long id, String jsonBody);

	void dataAggregateAsync(long id, DataAggregation dataAggregation, boolean wait);

	/** Stores the values of a JSON body for the thing with this uid; src says where they came from. */
	void push(String src, String uid, String jsonBody);

	/** The values between from and to, either of which may be null. */
	List<LmValue> getData(long id, Date from, Date to);
}
