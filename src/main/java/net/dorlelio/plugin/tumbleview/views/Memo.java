/*
 * Prints reflection data to standard output: printFields prints the values of the public fields of
 * ISharedImages, read with a null target because interface fields are static, and printMethods
 * prints the name of each public method of Field, inherited ones included; main runs only
 * printMethods.
 */
package net.dorlelio.plugin.tumbleview.views;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.eclipse.ui.ISharedImages;

public class Memo {
	public static void main(String[] args) {
		Memo m = new Memo();
		m.printMethods();
	}

	void printFields(){
		Class<ISharedImages> c = ISharedImages.class;
		Field[] fs = c.getFields();
		for (int i=0;i<fs.length;i++) {
			try {
				String img = fs[i].get(null).toString();
				System.out.println(img);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}		
	}
	void printMethods(){
		Class<Field> c = Field.class;
		Method[] ms = c.getMethods();
		for (int i=0;i<ms.length;i++) {
			try {
				String name = ms[i].getName();
				System.out.println(name);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}			
		}		
	}
}
