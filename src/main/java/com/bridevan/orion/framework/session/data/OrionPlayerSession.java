package com.bridevan.orion.framework.session.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OrionPlayerSession {

	/**
	 * Keyed by exact class, so a subclass and its parent are stored as separate components.
	 */
	private final Map<Class<?>, Object> components = new ConcurrentHashMap<>();

	/**
	 * Получает существующий компонент или создает его.
	 *
	 * @param clazz Тип компонента (например, BrushState.class).
	 * @param <T>   Тип компонента.
	 * @return Экземпляр компонента.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getComponent(Class<T> clazz) {
		// ConcurrentHashMap runs this at most once per key under concurrent calls; the constructor
		// must not call back into this session's map.
		return (T) components.computeIfAbsent(clazz, k -> {
			try {
				return clazz.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				// Nothing is stored when construction fails, so the next call tries again.
				throw new IllegalStateException(
						"Не удалось инициализировать компонент сессии: " + clazz.getSimpleName()
								+ ". Убедитесь, что у класса есть пустой конструктор.",
						e);
			}
		});
	}

	/**
	 * Проверяет наличие компонента в сессии без его создания.
	 *
	 * @param clazz Тип компонента.
	 * @return true, если данные уже есть.
	 */
	public boolean hasComponent(Class<?> clazz) {
		return components.containsKey(clazz);
	}

	/**
	 * Позволяет полностью очистить данные компонента (например, при сбросе
	 * состояния). Использование: session.removeComponent(BrushState.class);
	 */
	public void removeComponent(Class<?> clazz) {
		components.remove(clazz);
	}
}
