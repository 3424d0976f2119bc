package com.alsarel.search.agent.transaction;

import com.alsarel.search.agent.transaction.response.KISResponse;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * 트랜잭션의 최상위 추상 클래스<br>
 * Base of every transaction that TransactionManager creates
 * 
 * @param <S>
 *            서비스에서 던질 객체
 */
public abstract class MainTransaction<S> {

	/**
	 * 응답 객체를 XML 문자열로 변환
	 * 
	 * @param response
	 *            KISResponse
	 * @return XML string the client receives
	 * @throws JAXBException
	 */
	protected String classToXmlString(Object response) throws JAXBException {
		// an answer that is already XML (a String, as KIS gives it) goes to the client as it is
		if (response instanceof KISResponse && ((KISResponse<?>) response).getTransaction() instanceof String) {
			return (String) ((KISResponse<?>) response).getTransaction();
		}
		Marshaller marshaller = JAXBContext.newInstance(response.getClass()).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		StringWriter sw = new StringWriter();
		marshaller.marshal(response, sw);
		return sw.toString();
	}
}
