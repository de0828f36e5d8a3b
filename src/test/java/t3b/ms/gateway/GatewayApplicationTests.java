/*
 * Runs the gateway on a random port against a JDK HTTP server standing in for the backend, started
 * in the property hook so its port is published as BACKEND_URI before the context starts. Refusals
 * are checked by a shared call counter, forwarding by the echoed header, and token generation by
 * captured log output.
 */
package t3b.ms.gateway;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.reactive.server.WebTestClient;

import com.sun.net.httpserver.HttpServer;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class GatewayApplicationTests {

	/**
	 * Static so the static hook's handler can reach it; all tests share it, so counts are compared
	 * before and after.
	 */
	static final AtomicInteger calls = new AtomicInteger();

	@Autowired
	WebTestClient client;

	@DynamicPropertySource
	static void backend(DynamicPropertyRegistry registry) throws Exception {
		// Port 0 lets the system pick a free port, which is read back when BACKEND_URI is
		// registered.
		HttpServer backend = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		backend.createContext("/", exchange -> {
			calls.incrementAndGet();
			// Echoing the header shows what the gateway forwarded: header 4 comes back as
			// sistema=4.
			byte[] body = ("sistema=" + exchange.getRequestHeaders().getFirst("sistema")).getBytes();
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		backend.start();
		registry.add("BACKEND_URI", () -> "http://localhost:" + backend.getAddress().getPort());
	}

	void refused(WebTestClient.RequestHeadersSpec<?> request, String reason) {
		int before = calls.get();
		request.exchange().expectStatus().isUnauthorized().expectBody().jsonPath("$.message").isEqualTo(reason);
		// An unchanged count shows the request was stopped before reaching the backend.
		assertThat(calls.get()).isEqualTo(before);
	}

	@Test
	void sinCabeceraSistema() {
		refused(client.get().uri("/items"), "No se ha proporcionado la cabecera del sistema cliente.");
	}

	@Test
	void sistemaNoRegistrado() {
		refused(client.get().uri("/items").header("sistema", "9"),
				"El sistema cliente proporcionado no se encuentra registrado.");
	}

	@Test
	void sistemaRegistradoSeReenviaComoJson() {
		// The backend answers text/plain, so a JSON content type here means the gateway rewrote
		// it.
		client.get().uri("/items").header("sistema", "4").exchange().expectStatus().isOk()
				.expectHeader().contentType(MediaType.APPLICATION_JSON)
				.expectBody(String.class).isEqualTo("sistema=4");
	}

	@Test
	void tokenSoloConBasic(CapturedOutput output) {
		client.get().uri("/items").header("sistema", "2").header("Authorization", "Bearer x").exchange()
				.expectStatus().isOk();
		// Captured output accumulates through the test, so this check must run before the Basic
		// request logs.
		assertThat(output).doesNotContain("Token generado");
		client.get().uri("/items").header("sistema", "2").header("Authorization", "Basic YTpi").exchange()
				.expectStatus().isOk();
		assertThat(output).contains("Token generado satisfactoriamente para el sistema cliente: 2");
	}

}
