/*
 * Tests dalberia.DalbeRia end to end: a local HTTP server serves a version number and an update
 * file, the setting files are written into a temporary folder, and the program runs as a separate
 * JVM in that folder. Each test then checks which marker files the configured touch commands
 * created and what the installed-version file holds.
 */
package dalberia;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DalbeRiaTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();
    /**
     * Served for every path other than /versao.txt and compared byte for byte with the downloaded
     * file.
     */
    private final byte[] atualizacao = {0, 'P', 'J', 'E', (byte) 0xE7, -1};

    private int executa(String versaoNova, boolean falha) throws Exception {
        // Port 0 lets the system pick a free port, which is read back when building base.
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", troca -> {
            byte[] corpo = troca.getRequestURI().getPath().equals("/versao.txt")
                    ? versaoNova.getBytes() : atualizacao;
            troca.sendResponseHeaders(200, corpo.length);
            troca.getResponseBody().write(corpo);
            troca.close();
        });
        servidor.start();
        String base = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";
        // Name and content pairs: the installed version starts at 1, and each command creates its
        // own marker file.
        String[] ajustes = {"url_versao.txt", base + "versao.txt", "url_arquivo.txt",
            base + "atualizacao.bin", "versao_instalada.txt", "1",
            "comando_instalar.txt", "touch instalado", "comando_executar.txt", "touch executado"};
        for (int i = 0; i < ajustes.length; i += 2) {
            Files.writeString(arquivo(ajustes[i]), ajustes[i + 1]);
        }
        // Stopping the server before launch makes every request to base fail.
        if (falha) {
            servidor.stop(0);
        }
        // The child uses the test's Java and classpath so it can load the main classes, and the
        // test blocks until it exits.
        int codigo = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "dalberia.DalbeRia")
                .directory(pasta.getRoot()).inheritIO().start().waitFor();
        servidor.stop(0);
        Thread.sleep(1000);
        return codigo;
    }

    private Path arquivo(String nome) {
        return pasta.getRoot().toPath().resolve(nome);
    }

    @Test
    public void baixaEInstalaVersaoNova() throws Exception {
        // Exit code 1 is expected after the update is installed, and the run command must not have
        // executed.
        assertEquals(1, executa("2", false));
        assertTrue(Files.exists(arquivo("instalado")));
        assertArrayEquals(atualizacao, Files.readAllBytes(arquivo("atualizacao.bin")));
        assertEquals("2", Files.readString(arquivo("versao_instalada.txt")));
        assertFalse(Files.exists(arquivo("executado")));
    }

    @Test
    public void executaNavegadorQuandoJaAtualizado() throws Exception {
        executa("1", false);
        assertTrue(Files.exists(arquivo("executado")));
        assertFalse(Files.exists(arquivo("atualizacao.bin")));
        assertEquals("1", Files.readString(arquivo("versao_instalada.txt")));
    }

    @Test
    public void executaNavegadorQuandoDownloadFalha() throws Exception {
        executa("2", true);
        assertTrue(Files.exists(arquivo("executado")));
        assertEquals("1", Files.readString(arquivo("versao_instalada.txt")));
    }
}
