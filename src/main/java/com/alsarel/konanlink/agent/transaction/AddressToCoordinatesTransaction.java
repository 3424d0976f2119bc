package com.alsarel.konanlink.agent.transaction;

import com.alsarel.konanlink.agent.api.manager.AddressApiManager;
import com.alsarel.search.agent.annotation.Transaction;
import com.alsarel.search.agent.server.KMSProperty;
import com.alsarel.search.agent.transaction.MessageTransaction;
import com.alsarel.search.agent.transaction.request.ReqAddressToCoordinates;
import com.alsarel.search.agent.transaction.response.ResAddressToCoordinates;

import org.apache.commons.lang3.StringUtils;

@Transaction(name = "kms_getaddresstocoordinates")
public class AddressToCoordinatesTransaction extends MessageTransaction<ReqAddressToCoordinates, ResAddressToCoordinates> {
    @Override
    protected ResAddressToCoordinates onReqMessage(ReqAddressToCoordinates reqAddressToCoordinates) {
        String lat = reqAddressToCoordinates.getLat();
        String lon = reqAddressToCoordinates.getLon();

        String address = new AddressApiManager().reqAddress(String.format("%s,%s", lat, lon), getLanguage());

        ResAddressToCoordinates resAddressToCoordinates = new ResAddressToCoordinates();
        resAddressToCoordinates.setAddress(address);

        return resAddressToCoordinates;
    }

    private String getLanguage() {
        return StringUtils.defaultString(KMSProperty.readString("HKCU\\Software\\KonanLink", "SetupLang"), "ko");
    }
}
