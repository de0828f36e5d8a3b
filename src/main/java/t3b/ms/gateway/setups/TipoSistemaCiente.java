/*
 * Client system types the gateway filter logs for header codes one to four.
 */
package t3b.ms.gateway.setups;

public enum TipoSistemaCiente {
	APK_INVENTARIO,
	APK_RUTAS,
	DASHBOARD_WEB_INVENTARIO,
	DASHBOARD_WEB_RUTAS
}
