// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.ex;

import java.util.Arrays;
import net.alleza.core.api.ex.msg.ValidationGenericMsg;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class ValidationException extends RuntimeException {
	public ValidationException(ValidationGenericMsg msg, String... args) {
		super(msg + " " + Arrays.toString(args));
	}
}
