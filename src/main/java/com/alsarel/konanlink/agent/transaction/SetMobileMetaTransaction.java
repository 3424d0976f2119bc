/*
 * Handles kms_setmobilemetadata as an upload. Once the uploaded file's path is known, the metadata
 * is given that path, wrapped in ReqMobileMetaToKISData and marshalled to XML with JAXB. The XML
 * is sent through KMSServer.requestToKISByCall, and its string answer is returned.
 */
package com.alsarel.konanlink.agent.transaction;

import com.alsarel.search.agent.KMSServer;
import com.alsarel.search.agent.annotation.Transaction;
import com.alsarel.search.agent.exception.KMSException;
import com.alsarel.search.agent.transaction.UploadTransaction;
import com.alsarel.search.agent.transaction.request.ReqMobileMetaData;
import com.alsarel.search.agent.transaction.request.ReqMobileMetaToKISData;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;

@Transaction(name = "kms_setmobilemetadata")
public class SetMobileMetaTransaction extends UploadTransaction<ReqMobileMetaData, String> {
    @Override
    protected String onReqUploadFile(ReqMobileMetaData requestData, String filePath) throws KMSException {
        try {
            // The path is set before marshalling so that it is included in the XML.
            requestData.setFilePath(filePath);

            StringWriter sw = new StringWriter();
            ReqMobileMetaToKISData reqData = new ReqMobileMetaToKISData();
            reqData.setMobileMetaData(requestData);
            JAXBContext.newInstance(ReqMobileMetaToKISData.class).createMarshaller().marshal(reqData, sw);
            return KMSServer.getInstance().requestToKISByCall(sw.toString());
        } catch (SecurityException e) {
            // SecurityException is caught before the general case, so denied access is reported as
            // ERR_CANNOTACCESSFILE; other failures become ERR_SYSTEMERROR carrying the exception
            // text.
            throw new KMSException(KMSException.ERR_CANNOTACCESSFILE);
        } catch (Exception ex) {
            throw new KMSException(KMSException.ERR_SYSTEMERROR, ex.toString());
        }
    }
}
