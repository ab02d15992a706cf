package dianping.com.idleshark.net.event;

/**
 * Posted when the tunnel's server addresses change; TunnelService then races the new ones.
 */
public class AddressChangedEvent {
}
