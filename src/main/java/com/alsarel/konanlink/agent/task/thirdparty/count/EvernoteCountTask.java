/*
 * Counts Evernote notes by listing every notebook, asking the note store for that notebook's
 * notes, and summing the sizes of the returned lists. Evernote errors are turned into the TPC
 * exception types that the count task declares.
 */
package com.alsarel.konanlink.agent.task.thirdparty.count;

import com.evernote.clients.NoteStoreClient;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteList;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteSortOrder;
import com.evernote.edam.type.Notebook;
import com.evernote.thrift.TException;
import com.alsarel.konanlink.agent.connector.Connector;
import com.alsarel.konanlink.agent.exception.TPCException;
import com.alsarel.konanlink.agent.exception.TPCFileNotFoundException;
import com.alsarel.konanlink.agent.exception.TPCInvalidArgumentException;
import com.alsarel.konanlink.agent.exception.TPCLimitReachedException;
import com.alsarel.konanlink.agent.exception.TPCUnauthorizeException;

import java.util.List;

public class EvernoteCountTask extends CountTask<NoteStoreClient> {

	public EvernoteCountTask(Connector connector, OnCompleteListener completeListener) {
		super(connector, completeListener);
	}

	@Override
	protected int doTotalCount(NoteStoreClient connector) throws TPCException {
		int returnCount = 0;
		try {
			// An account with no notebooks skips the loop and yields 0.
			List<Notebook> notebooks = connector.listNotebooks();
			for (Notebook notebook : notebooks) {
				NoteFilter filter = new NoteFilter();
				filter.setNotebookGuid(notebook.getGuid());
				filter.setOrder(NoteSortOrder.CREATED.getValue());
				filter.setAscending(true);
				
				// Each request starts at offset 0 and asks for at most 100 notes, so one notebook
				// adds at most 100 to the total.
				NoteList noteList = connector.findNotes(filter, 0, 100);
				List<Note> notes = noteList.getNotes();
				returnCount += notes.size();
			}
			return returnCount;
		} catch (EDAMUserException e) {
			e.printStackTrace();
			throw new TPCUnauthorizeException(e.getMessage());
		} catch (EDAMSystemException e) {
			// Only the rate-limit error code maps to TPCLimitReachedException; any other system
			// error becomes TPCInvalidArgumentException.
			if (e.getErrorCode() == EDAMErrorCode.RATE_LIMIT_REACHED) {
				throw new TPCLimitReachedException(e.getMessage());
			}
			
			throw new TPCInvalidArgumentException(e.getMessage());
	    } catch (EDAMNotFoundException e) {
	    	e.printStackTrace();
	    	throw new TPCFileNotFoundException(e.getMessage());
	    } catch (TException e) {
	    	e.printStackTrace();
			throw new TPCException(e);
	    } 
	}

}
