// Stand-in for the host program (see README): its notes, in memory.
package net.alleza.host;

import net.alleza.api.simple.Note;
import net.alleza.api.simple.NoteCrup;
import net.alleza.core.api.simple.ServiceNote;

import org.springframework.stereotype.Service;

@Service
public class ServiceNoteStandIn extends LabeledStoreStandIn<Note, NoteCrup> implements ServiceNote {

	public ServiceNoteStandIn() {
		super(Note.class);
	}
}
