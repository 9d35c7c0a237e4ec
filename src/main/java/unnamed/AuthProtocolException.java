package unnamed;

/**
 * A digest authentication exchange that does not follow the protocol.
 */
class AuthProtocolException extends Exception {
    AuthProtocolException(String message) {
        super(message);
    }
}
