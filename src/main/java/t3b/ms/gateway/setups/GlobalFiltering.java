/*
 * Checks every request passing through the gateway for a "sistema" header. A request is rejected
 * with 401 Unauthorized when the header is missing or its first value is not one of four known
 * client codes. Accepted requests are logged by client type and passed down the chain. After the
 * chain completes, a post step logs Basic-authorization requests and sets a JSON content type on
 * the response.
 */
package t3b.ms.gateway.setups;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.gateway.filter.GatewayFilterChain;
import org.springframework.cloud.gateway.filter.GlobalFilter;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.server.ResponseStatusException;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

@Component
public class GlobalFiltering implements GlobalFilter {

	private final static Logger log = LoggerFactory.getLogger(GlobalFiltering.class);

	private Integer sisNum;

	@SuppressWarnings("unused")
	@Override
	public Mono<Void> filter(ServerWebExchange exchange, GatewayFilterChain chain) {
		
		log.info("Ejecutando Pre Filter");
		HttpHeaders headers = exchange.getRequest().getHeaders();
		
		// The exception is thrown synchronously, before any Mono is returned, so downstream
		// filters and routing never run.
		if (!headers.containsKey("sistema")) {
			log.warn("No se ha proporcionado la cabecera del sistema cliente.");
			throw new ResponseStatusException(
					HttpStatus.UNAUTHORIZED, "No se ha proporcionado la cabecera del sistema cliente."
				);
		}
		// Only the first header value is checked: "sistema: 2" logs APK_RUTAS, while "5" or "01"
		// falls to the default and is rejected.
		switch (headers.get("sistema").get(0)) {
		case "1":
			log.info("Solicitud por sistema cliente: "+ TipoSistemaCiente.APK_INVENTARIO);
			break;
		case "2":
			log.info("Solicitud por sistema cliente: "+ TipoSistemaCiente.APK_RUTAS);
			break;
		case "3":
			log.info("Solicitud por sistema cliente: "+ TipoSistemaCiente.DASHBOARD_WEB_INVENTARIO);
			break;
		case "4":
			log.info("Solicitud por sistema cliente: "+ TipoSistemaCiente.DASHBOARD_WEB_RUTAS);
			break;
		default:
			log.warn("El sistema cliente proporcionado no se encuentra registrado.");
			throw new ResponseStatusException(
					HttpStatus.UNAUTHORIZED, "El sistema cliente proporcionado no se encuentra registrado."
				);
		}
		
		// then runs the runnable only after the downstream chain's Mono completes, which makes
		// this the post-filter step.
		return chain.filter(exchange).then(Mono.fromRunnable(() -> {
            log.info("Ejecutando Post Filter");
            HttpHeaders requestHeaders = exchange.getRequest().getHeaders();
            String authorization = requestHeaders.getFirst("Authorization");
            // This is a substring match, so any Authorization value containing "Basic" is logged
            // with the client code from the request.
            if(authorization != null && authorization.contains("Basic")) {
            	log.info("Token generado satisfactoriamente para el sistema cliente: ".concat(requestHeaders.get("sistema").get(0)));
            }
            exchange.getResponse().getHeaders().setContentType(MediaType.APPLICATION_JSON);
        }));
	}

}
