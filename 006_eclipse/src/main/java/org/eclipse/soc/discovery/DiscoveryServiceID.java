/*
 * Identifies a discovered service by a name and a type string, and serves as the key of the
 * discovery service's service table. Equality compares name and type, while hashing and ordering
 * use the external form: the type, one space, then the name.
 */
package org.eclipse.soc.discovery;

import org.eclipse.ecf.core.identity.ID;
import org.eclipse.ecf.core.identity.Namespace;
import org.eclipse.ecf.discovery.identity.IServiceID;

public class DiscoveryServiceID implements IServiceID {
    static final long  serialVersionUID = 252308601;
    String              name, type;
    Namespace           namespace;

    public DiscoveryServiceID(String name, String type) {
        this.name = name;
        this.type = type;
        // The namespace gets the type for both of its arguments; the name plays no part in it.
        this.namespace = new DiscoveryNamespace(type, type);
    }
    
    public String getServiceName() {
        return this.name;
    }
    public String getServiceType() {
        return this.type;
    }

    public String getName() {
        return this.name;
    }

    public Namespace getNamespace() {
        return this.namespace;
    }

    /**
     * String.valueOf turns a null type into "null" rather than failing; type "jre" with name
     * "C:\Program Files\Java\jre6" gives "jre C:\Program Files\Java\jre6".
     */
    public String toExternalForm() {
        return new StringBuffer(String.valueOf(type)).append(" ").append(name).toString();
    }

    public int compareTo(Object another) throws ClassCastException {
        IServiceID a = (IServiceID) another;
        // Casting null succeeds, so a null argument reaches this check and is rejected with
        // ClassCastException.
        if (a == null) {
            throw new ClassCastException();
        }
        return this.toExternalForm().compareTo(((ID) a).toExternalForm());
    }

    public Object getAdapter(Class adapter) {
        return null;
    }

    public int hashCode() {
        return this.toExternalForm().hashCode();
    }

    public boolean equals(Object other) {
        if (other instanceof DiscoveryServiceID) {
            IServiceID tmp = (IServiceID) other;
            
            if((this.name.equals(tmp.getServiceName())) && this.type.equals(tmp.getServiceType())) 
                return true;
            else return false;
                
        } else
            return false;
    }
}
