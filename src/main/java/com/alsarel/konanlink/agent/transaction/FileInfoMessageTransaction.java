/*
 * Answers kms_getfileinfo with a file's last-modified time, extension and size, each turned into a
 * decimal string.
 */
package com.alsarel.konanlink.agent.transaction;

import com.alsarel.search.agent.annotation.Transaction;
import com.alsarel.search.agent.exception.KMSException;
import com.alsarel.search.agent.transaction.MessageTransaction;
import com.alsarel.search.agent.transaction.request.ReqFileInfo;
import com.alsarel.search.agent.transaction.response.ResFileInfo;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

@Transaction(name = "kms_getfileinfo")
public class FileInfoMessageTransaction extends MessageTransaction<ReqFileInfo, ResFileInfo> {

    @Override
    protected ResFileInfo onReqMessage(ReqFileInfo reqFileInfo) throws KMSException {
        String filepath = reqFileInfo.getFilePath();
        File file = new File(filepath);

        if(!file.exists())
            throw new KMSException(KMSException.ERR_FILENOTFOUND5);

        ResFileInfo resFileInfo = new ResFileInfo();
        // lastModified is in milliseconds since the epoch, and that raw number is sent rather than
        // a formatted date.
        resFileInfo.setModifiedTime(Long.toString(file.lastModified()));
        // The extension is the text after the last dot, without the dot: "report.tar.gz" gives
        // "gz", and a name with no dot gives "".
        resFileInfo.setExt(FilenameUtils.getExtension(file.getName()));
        resFileInfo.setLength(Long.toString(file.length()));

        return resFileInfo;
    }
}
