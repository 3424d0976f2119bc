package com.alsarel.konanlink.agent.transaction;

import com.alsarel.search.agent.annotation.Transaction;
import com.alsarel.search.agent.constant.KMSOpcode;
import com.alsarel.search.agent.exception.KMSException;
import com.alsarel.search.agent.server.KMSComm;
import com.alsarel.search.agent.server.KMSParam;
import com.alsarel.search.agent.server.KMSParamList;
import com.alsarel.search.agent.transaction.MessageTransaction;

import java.net.InetAddress;
import java.net.Socket;

import org.apache.commons.io.IOUtils;

@Transaction(name = "kms_notify")
public class NotifyTransaction extends MessageTransaction {
    @Override
    protected Object onReqMessage(Object requestTransaction) throws KMSException {
        // This class overrides reqMessage without calling this method, so this method has no
        // effect on that path.
        return null;
    }

    @Override
    public String reqMessage(String transactionName, String deviceKey, String reqMessage) throws KMSException {

        Socket tcpSocket = null;
        try {
            InetAddress serverAddress = InetAddress.getByName("127.0.0.1");
            tcpSocket = new Socket(serverAddress, 50021);

            KMSComm oComm = new KMSComm(tcpSocket,false);
            KMSParamList paramList = new KMSParamList(oComm);

            paramList.enqueue(new KMSParam(paramList, reqMessage));
            paramList.remoteCall(KMSOpcode.KMS_OPCODE_AGENT_NOTIFY,false);

            if(paramList.getOpCode() == KMSOpcode.KMS_OPCODE_ERROR){
                // An error reply holds the code as an int and then the message string, and they
                // are dequeued in that order.
                throw new KMSException(paramList.dequeue().getInt(),paramList.dequeue().getStr());
            }

        }catch(KMSException e){
            throw e;    // the receiver's error reaches the caller
        }catch(Exception e){
            // Connection and I/O failures are swallowed, so the caller gets the same null as on
            // success.
            return null;
        }finally {
            IOUtils.closeQuietly(tcpSocket);
        }
        return null;
    }
}
