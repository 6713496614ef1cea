/*
 * Stand-in for the video switcher's FTP service, which this machine lacks.
 * Serves a folder with one user and password through Apache FtpServer on this machine's loopback address.
 * Usage: SwitcherFtpServer <folder> <user> <password> [port, default 21]
 */
package switcher;

import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class SwitcherFtpServer {

	public static FtpServer start(String folder, String user, String password, int port) throws FtpException {
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		listenerFactory.setPort(port);
		serverFactory.addListener("default", listenerFactory.createListener());

		BaseUser ftpUser = new BaseUser();
		ftpUser.setName(user);
		ftpUser.setPassword(password);
		ftpUser.setHomeDirectory(folder);
		ftpUser.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		serverFactory.getUserManager().save(ftpUser);

		FtpServer server = serverFactory.createServer();
		server.start();
		return server;
	}

	public static void main(String[] args) throws FtpException {
		start(args[0], args[1], args[2], args.length > 3 ? Integer.parseInt(args[3]) : 21);
	}
}
