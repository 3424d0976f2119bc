/*
 * Holds a router server address and an API domain read from an XML document whose root element is
 * ServerInfo, with JAXB filling each field through the annotated setters.
 */
package com.alsarel.konanlink.agent.agent;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ServerInfo")
class ServerInfo {
	private String routerserverip;
    /**
     * Stays 0 when the RouterServerPort element is absent, since an int field cannot hold null.
     */
    private int routerserverport;
    private String apidomain;
    
	public String getRouterServerIp() {
        return routerserverip;
    }

    @XmlElement(name = "RouterServerIp")
    public void setRouterServerIp(String routerserverip) {
        this.routerserverip = routerserverip;
    }

    public int getRouterServerPort() {
        return routerserverport;
    }

    @XmlElement(name = "RouterServerPort")
    public void setRouterServerPort(int routerserverport) {
        this.routerserverport = routerserverport;
    }

    public String getApiDomain() {
        return apidomain;
    }

    @XmlElement(name = "ApiDomain")
    public void setApiDomaint(String apidomain) {
        this.apidomain = apidomain;
    }

    
}
