// Stand-in for Paper's AsyncTabCompleteEvent: asked first for a typed buffer's completions.
package com.destroystokyo.paper.event.server;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class AsyncTabCompleteEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
    private boolean cancelled;

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }
    private final CommandSender sender;
    private final String buffer;
    private final List<Completion> completions = new ArrayList<>();
    private boolean handled;

    public AsyncTabCompleteEvent(CommandSender sender, String buffer) {
        this.sender = sender;
        this.buffer = buffer;
    }

    public CommandSender getSender() { return sender; }

    public String getBuffer() { return buffer; }

    /** The completions as text. */
    public List<String> getCompletions() { return completions.stream().map(Completion::suggestion).toList(); }

    /** The live list of completions, which listeners add to. */
    public List<Completion> completions() { return completions; }

    /** One suggested completion. */
    public interface Completion {
        String suggestion();

        /**
         * A completion made here carries only its text; Paper's Completion also has a tooltip,
         * which is null when made this way.
         */
        static Completion completion(String suggestion) { return () -> suggestion; }
    }

    public boolean isHandled() { return handled; }

    public void setHandled(boolean handled) { this.handled = handled; }
}
