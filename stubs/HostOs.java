// Stand-in for the Windows or macOS host itself. The JDK picks its process launcher, its preferences
// store and its font loading by os.name when each is first used, so this has them set up for the real
// OS, then sets os.name to its first argument and runs the launcher with the rest:
//   java -cp target/viewer-launcher.jar stubs/HostOs.java "Windows 10" name=value ...
import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.swing.JLabel;

import com.syrobex.web.inteleViewerLauncher.Launcher;

public class HostOs
{
	public static void main( String[] pArgs ) throws Exception
	{
		Class.forName( "java.lang.ProcessImpl" );
		Preferences.userRoot();
		new JLabel( "<html><body>host</body></html>" ).getPreferredSize();
		System.setProperty( "os.name", pArgs[0] );
		Launcher.main( Arrays.copyOfRange( pArgs, 1, pArgs.length ) );
	}
}
