package t3.utils.connman;

import java.util.UUID;

/** The identity of a saved connection. */
public record ConnectionId(UUID id) {
}
