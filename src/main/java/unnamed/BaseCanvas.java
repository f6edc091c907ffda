package unnamed; public abstract class BaseCanvas extends javax.microedition.lcdui.Canvas {}
