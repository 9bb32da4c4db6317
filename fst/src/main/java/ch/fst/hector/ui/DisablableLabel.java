package ch.fst.hector.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Un label qui change de couleur en fonction de l'état enabled|disabled du
 * widget. On a voulu que la modification de l'état enabled|disabled du composite
 * se fasse au niveau du contrôle et non au niveau de chaque application utilisant
 * ces widgets. C'est la raison d'être de cette classe.
 */
public class DisablableLabel extends Label
{
	/**
	 * Constructeur
	 */
	public DisablableLabel(Composite parent, int style)
	{
		super(parent, style);
	}

	@Override
	public void setEnabled(boolean status)
	{
		super.setEnabled(status);
		setForeground(status ? UIFactory.blackColor() : UIFactory.grayColor());
	}


	/**
	 * The empty override lifts SWT's ban on subclassing Label; without it the constructor throws.
	 */
	@Override
	public void checkSubclass()
	{
	}

}
