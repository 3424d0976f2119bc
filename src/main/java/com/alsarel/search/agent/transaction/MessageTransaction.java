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
 * MessageTransaction 프로토콜 처리를 지원 하는 추상 클래스 Java XML Binding 을 통해서 서비스와
 * 연동한다.
 * 
 * 
 * @param <S>
 *            서비스에서 던질 객체
 * @param <T>
 *            서비스에서 받을 객체
 */
public abstract class MessageTransaction<T, S> extends MainTransaction<S> {

	@SuppressWarnings("unchecked")
	public String reqMessage(String transactionName, String deviceKey,
			String reqMessage) throws KMSException {
		try {
			JAXBContext jc = JAXBContext.newInstance(KISRequest.class);
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			StringReader sr = new StringReader(reqMessage);

			// DTD 및 외부 엔티티 처리 차단
			XMLInputFactory xif = XMLInputFactory.newInstance();
			// Effective only because unmarshalling reads through this factory's stream reader.
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

			// The cast is unchecked since T is erased; a body of the wrong type surfaces only when
			// onReqMessage uses it.
			KISRequest<T> request = (KISRequest<T>) unmarshaller.unmarshal(xif.createXMLStreamReader(sr));
			// Null-safe comparison; a mismatch throws before the transaction name is set or
			// onReqMessage runs.
			if (!StringUtils.equals(request.getHostDeviceKey(), deviceKey)) {
				throw new KMSException(KMSException.ERR_REQUESTBYWRONGUSER);
			}

			request.setTransactionName(transactionName);
	
			KISResponse<S> response = new KISResponse<S>();
			response.setTransaction(onReqMessage(request.getTransaction()));	
			return classToXmlString(response);

		} catch (JAXBException | XMLStreamException e) {
			// Only parse errors map here; KMSException from onReqMessage propagates unchanged.
			throw new KMSException(KMSException.ERR_WRONG_PARAMTYPE);
		}
	}

	/**
	 * String 을 지정된 타입으로 변경 후 메시지 처리(특정 Agent전용)
	 * 
	 * @param type
	 * @return
	 * @throws KMSException
	 */
	protected abstract S onReqMessage(final T type) throws KMSException;
}
