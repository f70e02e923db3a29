/*
 * Mutable DTO for a player's session state. Extractors write and read its public fields, and any
 * field that no extractor sets stays null.
 */
package com.bridevan.orion.framework.storage.snapshot;

import com.bridevan.orion.brush.data.BrushState;

import java.util.List;
import java.util.Map;

import lombok.NoArgsConstructor;

/**
 * DTO снимка сессии игрока.
 */
@NoArgsConstructor
public class OrionSnapshot {
	public Map<String, BrushState> brushesData;
	public List<String> commandHistory;
	public Boolean dynamicSpeedEnabled;
	public Double dynamicSpeedMinLevel;
	public Double dynamicSpeedMaxLevel;
}
