package com.alsarel.konanlink.agent.transaction;

import com.alsarel.search.agent.KMSServer;
import com.alsarel.search.agent.annotation.Transaction;
import com.alsarel.search.agent.exception.KMSException;
import com.alsarel.search.agent.transaction.DownloadTransaction;
import com.alsarel.search.agent.transaction.request.ReqDownloadOriginal;
import com.alsarel.search.agent.transaction.response.KISResponse;
import com.alsarel.search.agent.transaction.response.ResAttachedFile;
import com.alsarel.search.agent.transaction.response.ResDownloadFileInfo;
import com.alsarel.search.agent.transaction.response.ResMailBody;

import java.io.File;
import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.io.FileUtils;

@Transaction(name = "kms_download_original")
public class DownloadOriginalTransaction extends DownloadTransaction<ReqDownloadOriginal> {

    @Override
    public void onReqFileInterrupt(int fileID, int errCode) {
    }

    @Override
    protected ResDownloadFileInfo onReqFileDownload(ReqDownloadOriginal requestTransaction, ResDownloadFileInfo resDownloadFileInfo) throws KMSException {
        try {
            String filepath = requestTransaction.getFilePath();
            String fileType = requestTransaction.getType();
            String target = requestTransaction.getTarget();
            String deviceKey = requestTransaction.getDevicekey();

            if (StringUtils.equals(fileType, "mail")) {   //메일 본문
                resDownloadFileInfo.setDelete(true);
                resDownloadFileInfo.createTempPath();

                File f = FileUtils.getFile(resDownloadFileInfo.getFilePath());
                String mailbody = getMailBody(target, deviceKey, filepath);
                FileUtils.writeStringToFile(f, mailbody);

            } else if (StringUtils.equals(fileType, "attach")) {  //첨부파일
                resDownloadFileInfo.setDelete(true);
                resDownloadFileInfo.setFilePath(getAttachedFile(target, deviceKey, filepath), false);

            } else {
                if (!FileUtils.getFile(filepath).exists()) {
                    throw new KMSException(KMSException.ERR_FILENOTFOUND1, "");
                }

                resDownloadFileInfo.setDelete(false);
                resDownloadFileInfo.setFilePath(filepath, false);
            }

            return resDownloadFileInfo;
        } catch (KMSException e) {
            throw e;

        } catch (Exception e) {
            throw new KMSException(KMSException.ERR_CANNOTACCESS, "");
        }
    }

    private String getMailBody(String target, String deviceKey, String filepath) throws KMSException {
        try {
            StringBuilder sb = new StringBuilder("<kms_request><kms_getmailbody>");
            sb.append("<target>" + escapeXml(target) + "</target>");
            sb.append("<devicekey>" + escapeXml(deviceKey) + "</devicekey>");
            sb.append("<url>" + escapeXml(filepath) + "</url>");
            sb.append("</kms_getmailbody></kms_request>");

            String recvXml = KMSServer.getInstance().requestToKISByCall(sb.toString());
            KISResponse<ResMailBody> response = (KISResponse<ResMailBody>) unmarshalResponse(recvXml);

            return response.getTransaction().getBody();
        } catch (JAXBException | XMLStreamException e) {
            e.printStackTrace();
            throw new KMSException(KMSException.ERR_INVALIDXML_GETMAILBODY, "");
        }
    }

    private String getAttachedFile(String target, String deviceKey, String filepath) throws KMSException {
        try {
            StringBuilder sb = new StringBuilder("<kms_request><kms_getattachedfile>");
            sb.append("<target>" + escapeXml(target) + "</target>");
            sb.append("<devicekey>" + escapeXml(deviceKey) + "</devicekey>");
            sb.append("<url>" + escapeXml(filepath) + "</url>");
            sb.append("</kms_getattachedfile></kms_request>");

            String recvXml = KMSServer.getInstance().requestToKISByCall(sb.toString());
            KISResponse<ResAttachedFile> response = (KISResponse<ResAttachedFile>) unmarshalResponse(recvXml);

            return response.getTransaction().getFilePath();
        } catch (JAXBException | XMLStreamException e) {
            e.printStackTrace();
            throw new KMSException(KMSException.ERR_INVALIDXML_GETATTACHEDFILE, "");
        }
    }

    // Parses the KIS reply with DTDs and external entities disabled
    private Object unmarshalResponse(String recvXml) throws JAXBException, XMLStreamException {
        XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
        xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        return JAXBContext.newInstance(KISResponse.class).createUnmarshaller()
                .unmarshal(xmlInputFactory.createXMLStreamReader(new StringReader(recvXml)));
    }

    // Escapes XML markup characters in a request value; null is kept as is
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
