package com.alsarel.search.agent.transaction;

import com.alsarel.search.agent.exception.KMSException;
import com.alsarel.search.agent.transaction.request.KISRequest;
import com.alsarel.search.agent.transaction.response.KISResponse;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.lang3.StringUtils;

/**
 * 업로드에 대한 추상화 클래스
 * 
 * @param <T>
 * @param <S>
 */
public abstract class UploadTransaction<T, S> extends MainTransaction {
	/**
	 * 문서업로드 요청 처리
	 * 
	 * @param transactionName
	 * @param deviceKey
	 * @param reqMessage
	 * @param uploadTempPath
	 * @throws KMSException
	 */
	@SuppressWarnings("unchecked")
	public String reqUploadFileUpload(String transactionName,
			String deviceKey, String reqMessage, String uploadTempPath)
			throws KMSException {
		try {
			JAXBContext jc = JAXBContext.newInstance(KISRequest.class);
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			StringReader sr = new StringReader(reqMessage);

			// DTD 및 외부 엔티티 처리 차단
			XMLInputFactory xif = XMLInputFactory.newInstance();
			// Effective only because the unmarshaller reads through this factory's stream reader
			// rather than the raw StringReader.
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

			// Unchecked cast: T is erased, so a body of another type goes unnoticed until
			// onReqUploadFile uses it.
			KISRequest<T> request = (KISRequest<T>) unmarshaller
					.unmarshal(xif.createXMLStreamReader(sr));
			// A null host key passes only for a null deviceKey; a mismatch throws before any file
			// handling.
			if (!StringUtils.equals(request.getHostDeviceKey(), deviceKey)) {
				throw new KMSException(KMSException.ERR_REQUESTBYWRONGUSER);
			}

			request.setTransactionName(transactionName);
			KISResponse<S> response = new KISResponse<S>();
			// The subclass's result is wrapped in KISResponse and returned as XML text.
			response.setTransaction(onReqUploadFile(request.getTransaction(),
					uploadTempPath));
			return classToXmlString(response);
		} catch (JAXBException | XMLStreamException e) {
			throw new KMSException(KMSException.ERR_WRONG_PARAMTYPE);
		}
	}

	/**
	 * 업로드 했던 파일을 지정할 위치로 이동
	 * 
	 * @param type
	 * @param tempUploadFilePath
	 * @return
	 * @throws KMSException
	 */
	protected abstract S onReqUploadFile(final T type,
			final String tempUploadFilePath) throws KMSException;
}
