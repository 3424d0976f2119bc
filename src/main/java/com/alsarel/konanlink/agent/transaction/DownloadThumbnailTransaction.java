package com.alsarel.konanlink.agent.transaction;

import com.alsarel.konanlink.agent.utils.KISUtils;
import com.alsarel.search.agent.annotation.Transaction;
import com.alsarel.search.agent.exception.KMSException;
import com.alsarel.search.agent.transaction.DownloadTransaction;
import com.alsarel.search.agent.transaction.request.ReqDownloadThumbnail;
import com.alsarel.search.agent.transaction.response.ResDownloadFileInfo;

import java.io.IOException;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

@Transaction(name = "kms_download_thumbnail")
public class DownloadThumbnailTransaction extends DownloadTransaction<ReqDownloadThumbnail> {

    @Override
    public void onReqFileInterrupt(int fileID, int errCode) {
    }

    @Override
    protected ResDownloadFileInfo onReqFileDownload(ReqDownloadThumbnail requestTransaction,
                                                    ResDownloadFileInfo resDownloadFileInfo) throws KMSException {
        try {
            String filepath = requestTransaction.getFilePath();
            int width = requestTransaction.getWidth();
            int height = requestTransaction.getHeight();
            resDownloadFileInfo.setOffset(requestTransaction.getOffset());
            resDownloadFileInfo.setDelete(true);

            if (!FileUtils.getFile(filepath).exists()) {
                throw new KMSException(KMSException.ERR_FILENOTFOUND6, "");
            }

            resDownloadFileInfo.setFilePath(UUID.randomUUID() + ".img", true);
            KISUtils.resizeImage(filepath, resDownloadFileInfo.getFilePath(), width, height);

            return resDownloadFileInfo;

        } catch (KMSException ex) {
            throw ex;

        } catch (IOException e) {
            throw new KMSException(KMSException.ERR_INVALIDXMLDOC, "");

        } catch (Exception e) {
            throw new KMSException(KMSException.ERR_SYSTEMERROR, "");
        }
    }
}
