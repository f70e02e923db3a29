/*
 * Contract for moving clipboard data from a player session into a snapshot and back again;
 * afterRestoreBatch does nothing unless an implementation overrides it.
 */
package com.bridevan.orion.framework.storage.sql;

import com.bridevan.orion.framework.session.data.OrionPlayerSession;
import com.bridevan.orion.framework.storage.snapshot.OrionSnapshot;

public interface ClipboardSessionExtractor {
    void extract(OrionPlayerSession session, OrionSnapshot snapshot);
    void restore(OrionPlayerSession session, OrionSnapshot snapshot);
    default void afterRestoreBatch(OrionPlayerSession session) {}
}
