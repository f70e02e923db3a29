/*
 * Unchecked exception that carries a message object and its format arguments, and uses the
 * message's key as the exception text.
 */
package com.bridevan.orion.framework.command.exceptions;

import com.bridevan.orion.framework.message.OrionMessage;

public class CommandException extends RuntimeException {
    private final OrionMessage message;
    private final Object[] args;

    public CommandException(OrionMessage message, Object... args) {
        super(message.getKey());
        this.message = message;
        this.args = args;
    }

    public OrionMessage getOrionMessage() {
        return message;
    }

    public Object[] getArgs() {
        return args;
    }
}
