// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.file;

import java.util.Collection;
import net.alleza.api.user.UserWithRight;

public class FolderShare {
	public Collection<UserWithRight> users;
}
