/*
 * Turns an XML download request into a typed transaction and lets a subclass fill in download file
 * information for it. reqFileDownload reads the message with a JAXB context for KISRequest over a
 * StAX reader, rejects it when the host device key differs from the caller's, and sets the
 * transaction name. It then creates a ResDownloadFileInfo rooted at the temp path and passes it
 * with the payload to onReqFileDownload.
 */
package com.alsarel.search.agent.transaction;

import com.alsarel.search.agent.exception.KMSException;
import com.alsarel.search.agent.transaction.request.KISRequest;
import com.alsarel.search.agent.transaction.response.ResDownloadFileInfo;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.lang3.StringUtils;

/**
 * 다운로드에 대한 추상화 클래스
 * 
 * @param <T>
 */
public abstract class DownloadTransaction<T> extends MainTransaction {

	@SuppressWarnings("unchecked")
	public ResDownloadFileInfo reqFileDownload(String transactionName,
			String deviceKey, String reqMessage, String tempPath)
			throws KMSException {
		try {
			JAXBContext jc = JAXBContext.newInstance(KISRequest.class);
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			StringReader sr = new StringReader(reqMessage);

			// DTD 및 외부 엔티티 처리 차단
			XMLInputFactory xif = XMLInputFactory.newInstance();
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

			KISRequest<T> request = (KISRequest<T>) unmarshaller
					.unmarshal(xif.createXMLStreamReader(sr));

			// StringUtils.equals treats two nulls as equal, so a request with no host key passes
			// when deviceKey is also null.
			if (!StringUtils.equals(request.getHostDeviceKey(), deviceKey)) {
				throw new KMSException(KMSException.ERR_REQUESTBYWRONGUSER);
			}
			request.setTransactionName(transactionName);
			ResDownloadFileInfo fileInfo = new ResDownloadFileInfo(tempPath);

			return onReqFileDownload(request.getTransaction(), fileInfo);
		} catch (JAXBException | XMLStreamException e) {
			// Only parse failures are mapped here; a KMSException from the key check or from the
			// subclass propagates unchanged.
			throw new KMSException(KMSException.ERR_WRONG_PARAMTYPE);
		}
	}

	/**
	 * 요청 객체로 다운로드 파일 정보 처리(특정 Agent전용)
	 * 
	 * @param type
	 * @param fileInfo
	 * @return
	 * @throws KMSException
	 */
	protected abstract ResDownloadFileInfo onReqFileDownload(final T type,
			final ResDownloadFileInfo fileInfo) throws KMSException;

	public abstract void onReqFileInterrupt(final int fileID,
			final int errCode);
}
