/*
 * Counts the files in a Dropbox account by walking every folder from the root with the Dropbox
 * client, and gives that total to the CountTask base.
 */
package com.alsarel.konanlink.agent.task.thirdparty.count;

import com.dropbox.core.DbxClient;
import com.dropbox.core.DbxEntry;
import com.dropbox.core.DbxException;
import com.alsarel.konanlink.agent.connector.Connector;
import com.alsarel.konanlink.agent.exception.TPCException;
import com.alsarel.konanlink.agent.exception.TPCUnauthorizeException;

public class DropboxCountTask extends CountTask<DbxClient> {

	public DropboxCountTask(Connector connector, OnCompleteListener completeListener) {
		super(connector, completeListener);
	}


	@Override
	protected int doTotalCount(DbxClient connector) throws TPCException {
		return listDropboxFolders(connector, "/");
	}
	
	/**
	 * Folders add nothing themselves and each non-folder child adds one, so a root holding one
	 * file and a folder with two files gives 3. A DbxException at any depth becomes a
	 * TPCUnauthorizeException.
	 */
	private int listDropboxFolders(DbxClient dbxClient, final String folderPath) throws TPCUnauthorizeException {
		try {
			int resultCount = 0;
			DbxEntry.WithChildren listing = dbxClient.getMetadataWithChildren(folderPath);
			for (DbxEntry child : listing.children) {
				// if directory -> recursive call
				if (child.isFolder()) {
					resultCount += listDropboxFolders(dbxClient, child.path);
				} else {
					++resultCount;
				}
			}	
			return resultCount;
		} catch (DbxException e) {
			throw new TPCUnauthorizeException(e.getMessage());
		}
	}

}
