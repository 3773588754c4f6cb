// Stand-in for the host server's marker of its runtime descriptor bindings.
package jeus.xml.binding.util;

public interface JeusBindingInterface {
}
