/*
 * Collects note changes from an Evernote account for one page of results. doDelta lists the
 * notebooks, fetches each notebook's notes oldest-created first, and feeds each note through the
 * inherited window counter. Notes inside the window are turned into DeltaInfo records. Evernote
 * client exceptions are mapped onto the agent's own TPC exception types, so the base task can
 * report them with their error codes.
 */
package com.alsarel.konanlink.agent.task.thirdparty.delta;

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
import com.alsarel.search.agent.transaction.info.DeltaInfo;

import java.util.ArrayList;
import java.util.List;

public class EvernoteDeltaTask extends DeltaTask<DeltaInfo, NoteStoreClient> {
    public EvernoteDeltaTask(Connector connector, int offset, int limit, OnCompleteListener completeListener) {
        super(connector, offset, limit, completeListener);
    }

    @Override
    protected List<DeltaInfo> doDelta(NoteStoreClient connector) throws TPCException {
        List<Notebook> notebooks;
        List<DeltaInfo> deltaInfoList;

        try {
            notebooks = connector.listNotebooks();
            deltaInfoList = new ArrayList<>();
            for (Notebook notebook : notebooks) {
                NoteFilter filter = new NoteFilter();
                filter.setNotebookGuid(notebook.getGuid());
                filter.setOrder(NoteSortOrder.CREATED.getValue());
                filter.setAscending(true);

                // Only the first 100 notes of each notebook are requested, so later notes in a
                // large notebook are never scanned or counted.
                NoteList noteList = connector.findNotes(filter, 0, 100);
                List<Note> notes = noteList.getNotes();
                for (Note note : notes) {
                    // STATUS_SKIP has no case and falls through the switch, so notes before the
                    // offset are counted but not kept.
                    switch (addDeltaCount()) {
                        case STATUS_COLLECT:
                            deltaInfoList.add(createDeltaInfo(note));
                            break;
                        case STATUS_OVER:
                            // Returning as soon as one note passes offset+limit avoids querying
                            // the remaining notebooks, since the scan counter only grows.
                            return deltaInfoList;
                    }
                }
            }
        } catch (EDAMUserException e) {
            e.printStackTrace();
            // Evernote user errors are reported as authorization failures.
            throw new TPCUnauthorizeException(e.getMessage());
        } catch (EDAMSystemException e) {
            // A rate-limit system error gets its own exception type; any other system error is
            // reported as an invalid argument.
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
        // Reached when every notebook is scanned without passing the window, so the list may hold
        // fewer than limit entries.
        return deltaInfoList;
    }

    private DeltaInfo createDeltaInfo(Note note) {
        DeltaInfo deltaInfo = new DeltaInfo();
        // Evernote timestamps are in milliseconds, and dividing by 1000 gives seconds, so
        // 1500000000123 becomes 1500000000. The note's update time serves as both access and
        // modify time.
        deltaInfo.setAccessTime(note.getUpdated() / 1000);
        deltaInfo.setModifyTime(note.getUpdated() / 1000);
        deltaInfo.setKey(note.getGuid());
        deltaInfo.setExt("note");
        return deltaInfo;
    }
}
