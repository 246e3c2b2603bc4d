/*
 * Builds a fixed encoder–decoder convolutional network for a 4-channel 144x256 input and a
 * 4-channel 144x256 result. Every activation tensor is a view into one preallocated buffer at a
 * hard-coded offset. Five encoder stages each run a 3x3 convolution and then 2x2 pooling. Two more
 * stages use 3x4 pooling and bring the map down to 1x1. The decoder then upsamples back, stage by
 * stage, and before each convolution it joins the upsampled map with the matching encoder output
 * along the channel axis. It gets that join with no copy: both producers write into adjacent
 * channel slices of one tensor. Operations are created in data-flow order, so each op's input
 * tensors are written by ops created before it.
 */
package com.fenriro.tech.demo.nn;

import androidx.annotation.Keep;

import tensor.Tensor;

import ops.ConvolutionOperation;
import ops.InputOperation;
import ops.OutputOperation;
import ops.PoolingOperation;
import ops.TensorBuilder;
import ops.UpsamplingOperation;

/**
 * The androidx Keep annotation stops code shrinking from removing or renaming this class. That
 * matters if it is only reached by name.
 */
@Keep
public class NHW_C4_2019_02_11_2018_07_26_18_48_17_144x256_ivan_upsample extends BaseNetwork {

    /**
     * Builds the whole graph in the constructor. It uses the inherited nn right after
     * super(weightsPath) returns, so BaseNetwork's constructor must leave nn ready to hand out
     * builders and operations.
     */
    public NHW_C4_2019_02_11_2018_07_26_18_48_17_144x256_ivan_upsample(String weightsPath) {
        super(weightsPath);

        // One shared buffer; every tensor below lives in it at a fixed offset.
        TensorBuilder weightsBuilder = nn.tensorBuilder();
        // Sized in elements. The blocks laid out below run contiguously from 0 to 2652544, the end
        // of l34, which leaves 147456 spare. Any new or resized tensor must keep its offset plus
        // size within this capacity and must not overlap a live tensor.
        weightsBuilder.setCapacity(2800000);
        Tensor weights = weightsBuilder.build();

        TensorBuilder i0Builder = nn.tensorBuilder();
        i0Builder.setShape(1, 4, 144, 256);
        // Each setStorage call takes (offset, element count), and the count equals the shape
        // product. Here 4*144*256 = 147456, so i1 starts right at 147456.
        i0Builder.setStorage(weights, 0, 147456);
        Tensor i0 = i0Builder.build();

        TensorBuilder i1Builder = nn.tensorBuilder();
        i1Builder.setShape(1, 1, 144, 256);
        // i1 has a single 144x256 plane. The input op reads it and the output op writes it, so it
        // is both the source and the final destination.
        i1Builder.setStorage(weights, 147456, 36864);
        Tensor i1 = i1Builder.build();

        TensorBuilder l4Builder = nn.tensorBuilder();
        l4Builder.setShape(1, 16, 72, 128);
        // Placed after l31, at 184320 + 1179648 = 1363968. Pooling writes it, and the next encoder
        // convolution reads it.
        l4Builder.setStorage(weights, 1363968, 147456);
        Tensor l4 = l4Builder.build();

        TensorBuilder l5Builder = nn.tensorBuilder();
        l5Builder.setShape(1, 24, 36, 64);
        l5Builder.setStorage(weights, 1953792, 55296);
        Tensor l5 = l5Builder.build();

        TensorBuilder l6Builder = nn.tensorBuilder();
        l6Builder.setShape(1, 32, 18, 32);
        l6Builder.setStorage(weights, 2156544, 18432);
        Tensor l6 = l6Builder.build();

        TensorBuilder l7Builder = nn.tensorBuilder();
        l7Builder.setShape(1, 64, 9, 16);
        l7Builder.setStorage(weights, 2239488, 9216);
        Tensor l7 = l7Builder.build();

        TensorBuilder l8Builder = nn.tensorBuilder();
        l8Builder.setShape(1, 96, 3, 4);
        l8Builder.setStorage(weights, 2271744, 1152);
        Tensor l8 = l8Builder.build();

        TensorBuilder l9Builder = nn.tensorBuilder();
        l9Builder.setShape(1, 128, 1, 1);
        l9Builder.setStorage(weights, 2275968, 128);
        Tensor l9 = l9Builder.build();

        TensorBuilder l10Builder = nn.tensorBuilder();
        l10Builder.setShape(1, 128, 1, 1);
        l10Builder.setStorage(weights, 2276096, 128);
        Tensor l10 = l10Builder.build();

        TensorBuilder l11Builder = nn.tensorBuilder();
        l11Builder.setShape(1, 256, 3, 4);
        // l11 has 256*3*4 = 3072 elements and is never written directly. The decoder upsampling
        // fills its first 128 channels (l12), and encoder conv 5 fills the last 128 (l13).
        l11Builder.setStorage(weights, 2272896, 3072);
        Tensor l11 = l11Builder.build();

        // l12 and l13 are channel slices of l11, so l11 holds their concatenation.
        TensorBuilder l12Builder = nn.tensorBuilder();
        l12Builder.setShape(1, 128, 3, 4);
        l12Builder.setStorage(weights, 2272896, 1536);
        // The second argument to sliceOf is a starting channel. It must agree with the storage
        // offset: channel 0 here matches l11's own start.
        l12Builder.sliceOf(l11, 0);
        Tensor l12 = l12Builder.build();

        TensorBuilder l13Builder = nn.tensorBuilder();
        l13Builder.setShape(1, 128, 3, 4);
        l13Builder.setStorage(weights, 2274432, 1536);
        // Channel 128 starts 128*3*4 = 1536 elements in, so 2272896 + 1536 = 2274432. Changing a
        // slice's channel count means changing both this number and the storage offset.
        l13Builder.sliceOf(l11, 128);
        Tensor l13 = l13Builder.build();

        TensorBuilder l14Builder = nn.tensorBuilder();
        l14Builder.setShape(1, 64, 3, 4);
        l14Builder.setStorage(weights, 2276224, 768);
        Tensor l14 = l14Builder.build();

        TensorBuilder l15Builder = nn.tensorBuilder();
        l15Builder.setShape(1, 160, 9, 16);
        // 160 channels = 64 from upsampling (l16) followed by 96 from encoder conv 4 (l17). With
        // 64*9*16 = 9216 elements, l17 starts at 2248704 + 9216.
        l15Builder.setStorage(weights, 2248704, 23040);
        Tensor l15 = l15Builder.build();

        TensorBuilder l16Builder = nn.tensorBuilder();
        l16Builder.setShape(1, 64, 9, 16);
        l16Builder.setStorage(weights, 2248704, 9216);
        l16Builder.sliceOf(l15, 0);
        Tensor l16 = l16Builder.build();

        TensorBuilder l17Builder = nn.tensorBuilder();
        l17Builder.setShape(1, 96, 9, 16);
        l17Builder.setStorage(weights, 2257920, 13824);
        l17Builder.sliceOf(l15, 64);
        Tensor l17 = l17Builder.build();

        TensorBuilder l18Builder = nn.tensorBuilder();
        l18Builder.setShape(1, 48, 9, 16);
        l18Builder.setStorage(weights, 2276992, 6912);
        Tensor l18 = l18Builder.build();

        TensorBuilder l19Builder = nn.tensorBuilder();
        l19Builder.setShape(1, 112, 18, 32);
        // 112 channels = 48 upsampled (l20) plus 64 from encoder conv 3 (l21). The slice split is
        // at 48*18*32 = 27648 elements.
        l19Builder.setStorage(weights, 2174976, 64512);
        Tensor l19 = l19Builder.build();

        TensorBuilder l20Builder = nn.tensorBuilder();
        l20Builder.setShape(1, 48, 18, 32);
        l20Builder.setStorage(weights, 2174976, 27648);
        l20Builder.sliceOf(l19, 0);
        Tensor l20 = l20Builder.build();

        TensorBuilder l21Builder = nn.tensorBuilder();
        l21Builder.setShape(1, 64, 18, 32);
        l21Builder.setStorage(weights, 2202624, 36864);
        l21Builder.sliceOf(l19, 48);
        Tensor l21 = l21Builder.build();

        TensorBuilder l22Builder = nn.tensorBuilder();
        l22Builder.setShape(1, 32, 18, 32);
        l22Builder.setStorage(weights, 2283904, 18432);
        Tensor l22 = l22Builder.build();

        TensorBuilder l23Builder = nn.tensorBuilder();
        l23Builder.setShape(1, 64, 36, 64);
        // 64 channels = 32 upsampled (l24) plus 32 from encoder conv 2 (l25). Each half is
        // 32*36*64 = 73728 elements.
        l23Builder.setStorage(weights, 2009088, 147456);
        Tensor l23 = l23Builder.build();

        TensorBuilder l24Builder = nn.tensorBuilder();
        l24Builder.setShape(1, 32, 36, 64);
        l24Builder.setStorage(weights, 2009088, 73728);
        l24Builder.sliceOf(l23, 0);
        Tensor l24 = l24Builder.build();

        TensorBuilder l25Builder = nn.tensorBuilder();
        l25Builder.setShape(1, 32, 36, 64);
        l25Builder.setStorage(weights, 2082816, 73728);
        l25Builder.sliceOf(l23, 32);
        Tensor l25 = l25Builder.build();

        TensorBuilder l26Builder = nn.tensorBuilder();
        l26Builder.setShape(1, 24, 36, 64);
        l26Builder.setStorage(weights, 2302336, 55296);
        Tensor l26 = l26Builder.build();

        TensorBuilder l27Builder = nn.tensorBuilder();
        l27Builder.setShape(1, 48, 72, 128);
        // 48 channels = 24 upsampled (l28) plus 24 from encoder conv 1 (l29). Each half is 221184
        // elements.
        l27Builder.setStorage(weights, 1511424, 442368);
        Tensor l27 = l27Builder.build();

        TensorBuilder l28Builder = nn.tensorBuilder();
        l28Builder.setShape(1, 24, 72, 128);
        l28Builder.setStorage(weights, 1511424, 221184);
        l28Builder.sliceOf(l27, 0);
        Tensor l28 = l28Builder.build();

        TensorBuilder l29Builder = nn.tensorBuilder();
        l29Builder.setShape(1, 24, 72, 128);
        l29Builder.setStorage(weights, 1732608, 221184);
        l29Builder.sliceOf(l27, 24);
        Tensor l29 = l29Builder.build();

        TensorBuilder l30Builder = nn.tensorBuilder();
        l30Builder.setShape(1, 16, 72, 128);
        l30Builder.setStorage(weights, 2357632, 147456);
        Tensor l30 = l30Builder.build();

        TensorBuilder l31Builder = nn.tensorBuilder();
        l31Builder.setShape(1, 32, 144, 256);
        // Starts right after i1, at 147456 + 36864 = 184320. It holds 16 upsampled channels (l32)
        // followed by 16 channels from the first encoder convolution (l33).
        l31Builder.setStorage(weights, 184320, 1179648);
        Tensor l31 = l31Builder.build();

        TensorBuilder l32Builder = nn.tensorBuilder();
        l32Builder.setShape(1, 16, 144, 256);
        l32Builder.setStorage(weights, 184320, 589824);
        l32Builder.sliceOf(l31, 0);
        Tensor l32 = l32Builder.build();

        TensorBuilder l33Builder = nn.tensorBuilder();
        l33Builder.setShape(1, 16, 144, 256);
        l33Builder.setStorage(weights, 774144, 589824);
        l33Builder.sliceOf(l31, 16);
        Tensor l33 = l33Builder.build();

        TensorBuilder l34Builder = nn.tensorBuilder();
        l34Builder.setShape(1, 4, 144, 256);
        // The last block, ending at 2505088 + 147456 = 2652544. The output op reads it.
        l34Builder.setStorage(weights, 2505088, 147456);
        Tensor l34 = l34Builder.build();

        InputOperation inputOp = nn.input();
        inputOp.setOutput(i0);
        inputOp.setInput(i1);
        // As wired, this op takes i1 as its input and fills i0, the 4-channel tensor the first
        // convolution reads.
        inputOp.setName("operation_144x256_2018_07_19_jdoe_filtered_input.float32");
        inputOp.create();

        // Writes into l33, the upper half of l31. That keeps this full-resolution result in place
        // until outConvolution reads the whole of l31 at the end.
        ConvolutionOperation encoderConv0 = nn.convolution();
        encoderConv0.setInput(i0);
        encoderConv0.setOutput(l33);
        encoderConv0.setKernelSize(3, 3);
        encoderConv0.setPadding(1, 1, 1, 1);
        encoderConv0.setStride(1, 1);
        // Parameters are given as (start, count) pairs packed back to back. There are 3*3*4*16 =
        // 576 weights, then 16 biases at 576, so the next op starts at 592. Each later op starts
        // where the previous bias ends.
        encoderConv0.setWeights(0, 576);
        encoderConv0.setBias(576, 16);
        encoderConv0.setName("operation_144x256_2018_07_19_jdoe_filtered__encoder_conv_0_M.float32");
        encoderConv0.create();

        // A 2x2 window with stride 2 halves 144x256 to 72x128. The encoder convolutions set no
        // activation of their own; each pooling step after them passes setActivation(1).
        PoolingOperation encoderRelu0 = nn.pooling();
        encoderRelu0.setInput(l33);
        encoderRelu0.setOutput(l4);
        encoderRelu0.setKernelSize(2, 2);
        encoderRelu0.setPadding(0, 0, 0, 0);
        encoderRelu0.setStride(2, 2);
        encoderRelu0.setActivation(1);
        encoderRelu0.setName("operation_144x256_2018_07_19_jdoe_filtered__encoder_relu_0_M.float32");
        encoderRelu0.create();

        ConvolutionOperation encoderConv1 = nn.convolution();
        encoderConv1.setInput(l4);
        // l29 is the upper 24 channels of l27. This output both feeds pooling and waits for the
        // decoder's join at 72x128. The weights are 3*3*16*24 = 3456, starting at 592.
        encoderConv1.setOutput(l29);
        encoderConv1.setKernelSize(3, 3);
        encoderConv1.setPadding(1, 1, 1, 1);
        encoderConv1.setStride(1, 1);
        encoderConv1.setWeights(592, 3456);
        encoderConv1.setBias(4048, 24);
        encoderConv1.setName("operation_144x256_2018_07_19_jdoe_filtered__encoder_conv_1_M.float32");
        encoderConv1.create();

        PoolingOperation encoderRelu1 = nn.pooling();
        encoderRelu1.setInput(l29);
        encoderRelu1.setOutput(l5);
        encoderRelu1.setKernelSize(2, 2);
        encoderRelu1.setPadding(0, 0, 0, 0);
        encoderRelu1.setStride(2, 2);
        encoderRelu1.setActivation(1);
        encoderRelu1.setName("operation_144x256_2018_07_19_jdoe_filtered__encoder_relu_1_M.float32");
        encoderRelu1.create();

        ConvolutionOperation encoderConv2 = nn.convolution();
        encoderConv2.setInput(l5);
        encoderConv2.setOutput(l25);
        encoderConv2.setKernelSize(3, 3);
        encoderConv2.setPadding(1, 1, 1, 1);
        encoderConv2.setStride(1, 1);
        // 3*3*24*32 = 6912 weights start at 4072, which is 4048 + 24 biases.
        encoderConv2.setWeights(4072, 6912);
        encoderConv2.setBias(10984, 32);
        encoderConv2.setName("operation_144x256_2018_07_19_jdoe_filtered__encoder_conv_2_M.float32");
        encoderConv2.create();

        PoolingOperation encoderRelu2 = nn.pooling();
        encoderRelu2.setInput(l25);
        encoderRelu2.setOutput(l6);
        encoderRelu2.setKernelSize(2, 2);
        encoderRelu2.setPadding(0, 0, 0, 0);
        encoderRelu2.setStride(2, 2);
        encoderRelu2.setActivation(1);
        encoderRelu2.setName("operation_144x256_2018_07_19_jdoe_filtered__encoder_relu_2_M.float32");
        encoderRelu2.create();

        ConvolutionOperation encoderConv3 = nn.convolution();
        encoderConv3.setInput(l6);
        encoderConv3.setOutput(l21);
        encoderConv3.setKernelSize(3, 3);
        encoderConv3.setPadding(1, 1, 1, 1);
        encoderConv3.setStride(1, 1);
        // 3*3*32*64 = 18432 weights. The output goes into channels 48..111 of l19.
        encoderConv3.setWeights(11016, 18432);
        encoderConv3.setBias(29448, 64);
        encoderConv3.setName("operation_144x256_2018_07_19_jdoe_filtered__encoder_conv_3_M.float32");
        encoderConv3.create();

        PoolingOperation encoderRelu3 = nn.pooling();
        encoderRelu3.setInput(l21);
        encoderRelu3.setOutput(l7);
        encoderRelu3.setKernelSize(2, 2);
        encoderRelu3.setPadding(0, 0, 0, 0);
        encoderRelu3.setStride(2, 2);
        encoderRelu3.setActivation(1);
        encoderRelu3.setName("operation_144x256_2018_07_19_jdoe_filtered__encoder_relu_3_M.float32");
        encoderRelu3.create();

        ConvolutionOperation encoderConv4 = nn.convolution();
        encoderConv4.setInput(l7);
        encoderConv4.setOutput(l17);
        encoderConv4.setKernelSize(3, 3);
        encoderConv4.setPadding(1, 1, 1, 1);
        encoderConv4.setStride(1, 1);
        // 3*3*64*96 = 55296 weights. The output goes into channels 64..159 of l15.
        encoderConv4.setWeights(29512, 55296);
        encoderConv4.setBias(84808, 96);
        encoderConv4.setName("operation_144x256_2018_07_19_jdoe_filtered__encoder_conv_4_M.float32");
        encoderConv4.create();

        PoolingOperation encoderRelu4 = nn.pooling();
        encoderRelu4.setInput(l17);
        encoderRelu4.setOutput(l8);
        // A 3x4 window with stride 3x4 takes the 9x16 map to 3x4. The sizes divide exactly, so no
        // padding is needed.
        encoderRelu4.setKernelSize(3, 4);
        encoderRelu4.setPadding(0, 0, 0, 0);
        encoderRelu4.setStride(3, 4);
        encoderRelu4.setActivation(1);
        encoderRelu4.setName("operation_144x256_2018_07_19_jdoe_filtered__encoder_relu_4_M.float32");
        encoderRelu4.create();

        ConvolutionOperation encoderConv5 = nn.convolution();
        encoderConv5.setInput(l8);
        encoderConv5.setOutput(l13);
        encoderConv5.setKernelSize(3, 3);
        encoderConv5.setPadding(1, 1, 1, 1);
        encoderConv5.setStride(1, 1);
        // 3*3*96*128 = 110592 weights. The output becomes the upper half of l11.
        encoderConv5.setWeights(84904, 110592);
        encoderConv5.setBias(195496, 128);
        encoderConv5.setName("operation_144x256_2018_07_19_jdoe_filtered__encoder_conv_5_M.float32");
        encoderConv5.create();

        PoolingOperation encoderRelu5 = nn.pooling();
        encoderRelu5.setInput(l13);
        encoderRelu5.setOutput(l9);
        // The same 3x4 window now turns the 3x4 map into a single 1x1 cell per channel.
        encoderRelu5.setKernelSize(3, 4);
        encoderRelu5.setPadding(0, 0, 0, 0);
        encoderRelu5.setStride(3, 4);
        encoderRelu5.setActivation(1);
        encoderRelu5.setName("operation_144x256_2018_07_19_jdoe_filtered__encoder_relu_5_M.float32");
        encoderRelu5.create();

        ConvolutionOperation decoderConv5 = nn.convolution();
        decoderConv5.setInput(l9);
        decoderConv5.setOutput(l10);
        // A 1x1 kernel on a 1x1 map: 128*128 = 16384 weights plus 128 biases. Unlike the encoder
        // convolutions, the decoder convolutions pass setActivation(1) themselves.
        decoderConv5.setKernelSize(1, 1);
        decoderConv5.setPadding(0, 0, 0, 0);
        decoderConv5.setStride(1, 1);
        decoderConv5.setActivation(1);
        decoderConv5.setWeights(195624, 16384);
        decoderConv5.setBias(212008, 128);
        decoderConv5.setName("operation_144x256_2018_07_19_jdoe_filtered__decoder_conv_5_M_M.float32");
        decoderConv5.create();

        UpsamplingOperation upsampling5 = nn.upsampling();
        upsampling5.setInput(l10);
        upsampling5.setOutput(l12);
        // A 3x4 scale takes 1x1 back to 3x4 and fills l12. That completes l11 alongside l13, with
        // no concatenation step.
        upsampling5.setScale(3, 4);
        upsampling5.setName("operation_144x256_2018_07_19_jdoe_filtered__upsampling_5.float32");
        upsampling5.create();

        ConvolutionOperation decoderConv4 = nn.convolution();
        // Reads all 256 channels of l11, so it needs both upsampling5 and encoderConv5 to have
        // written their slices. The weights are 3*3*256*64 = 147456.
        decoderConv4.setInput(l11);
        decoderConv4.setOutput(l14);
        decoderConv4.setKernelSize(3, 3);
        decoderConv4.setPadding(1, 1, 1, 1);
        decoderConv4.setStride(1, 1);
        decoderConv4.setActivation(1);
        decoderConv4.setWeights(212136, 147456);
        decoderConv4.setBias(359592, 64);
        decoderConv4.setName("operation_144x256_2018_07_19_jdoe_filtered__decoder_conv_4_M_M.float32");
        decoderConv4.create();

        UpsamplingOperation upsampling4 = nn.upsampling();
        upsampling4.setInput(l14);
        upsampling4.setOutput(l16);
        // A 3x4 scale takes 3x4 to 9x16. These must be the inverse of the pooling factors, or l16
        // would not match l17's spatial size.
        upsampling4.setScale(3, 4);
        upsampling4.setName("operation_144x256_2018_07_19_jdoe_filtered__upsampling_4.float32");
        upsampling4.create();

        ConvolutionOperation decoderConv3 = nn.convolution();
        decoderConv3.setInput(l15);
        decoderConv3.setOutput(l18);
        decoderConv3.setKernelSize(3, 3);
        decoderConv3.setPadding(1, 1, 1, 1);
        decoderConv3.setStride(1, 1);
        decoderConv3.setActivation(1);
        // 3*3*160*48 = 69120 weights, matching l15's 160 channels.
        decoderConv3.setWeights(359656, 69120);
        decoderConv3.setBias(428776, 48);
        decoderConv3.setName("operation_144x256_2018_07_19_jdoe_filtered__decoder_conv_3_M_M.float32");
        decoderConv3.create();

        UpsamplingOperation upsampling3 = nn.upsampling();
        upsampling3.setInput(l18);
        upsampling3.setOutput(l20);
        // From here on the scale is 2x2, undoing the 2x2 pools: 9x16 becomes 18x32 in l20.
        upsampling3.setScale(2, 2);
        upsampling3.setName("operation_144x256_2018_07_19_jdoe_filtered__upsampling_3.float32");
        upsampling3.create();

        ConvolutionOperation decoderConv2 = nn.convolution();
        decoderConv2.setInput(l19);
        decoderConv2.setOutput(l22);
        decoderConv2.setKernelSize(3, 3);
        decoderConv2.setPadding(1, 1, 1, 1);
        decoderConv2.setStride(1, 1);
        decoderConv2.setActivation(1);
        // 3*3*112*32 = 32256 weights, matching l19's 112 channels.
        decoderConv2.setWeights(428824, 32256);
        decoderConv2.setBias(461080, 32);
        decoderConv2.setName("operation_144x256_2018_07_19_jdoe_filtered__decoder_conv_2_M_M.float32");
        decoderConv2.create();

        UpsamplingOperation upsampling2 = nn.upsampling();
        upsampling2.setInput(l22);
        upsampling2.setOutput(l24);
        upsampling2.setScale(2, 2);
        upsampling2.setName("operation_144x256_2018_07_19_jdoe_filtered__upsampling_2.float32");
        upsampling2.create();

        ConvolutionOperation decoderConv1 = nn.convolution();
        decoderConv1.setInput(l23);
        decoderConv1.setOutput(l26);
        decoderConv1.setKernelSize(3, 3);
        decoderConv1.setPadding(1, 1, 1, 1);
        decoderConv1.setStride(1, 1);
        decoderConv1.setActivation(1);
        // 3*3*64*24 = 13824 weights, matching l23's 64 channels.
        decoderConv1.setWeights(461112, 13824);
        decoderConv1.setBias(474936, 24);
        decoderConv1.setName("operation_144x256_2018_07_19_jdoe_filtered__decoder_conv_1_M_M.float32");
        decoderConv1.create();

        UpsamplingOperation upsampling1 = nn.upsampling();
        upsampling1.setInput(l26);
        upsampling1.setOutput(l28);
        upsampling1.setScale(2, 2);
        upsampling1.setName("operation_144x256_2018_07_19_jdoe_filtered__upsampling_1.float32");
        upsampling1.create();

        ConvolutionOperation decoderConv0 = nn.convolution();
        decoderConv0.setInput(l27);
        decoderConv0.setOutput(l30);
        decoderConv0.setKernelSize(3, 3);
        decoderConv0.setPadding(1, 1, 1, 1);
        decoderConv0.setStride(1, 1);
        decoderConv0.setActivation(1);
        // 3*3*48*16 = 6912 weights, matching l27's 48 channels.
        decoderConv0.setWeights(474960, 6912);
        decoderConv0.setBias(481872, 16);
        decoderConv0.setName("operation_144x256_2018_07_19_jdoe_filtered__decoder_conv_0_M_M.float32");
        decoderConv0.create();

        UpsamplingOperation upsampling0 = nn.upsampling();
        upsampling0.setInput(l30);
        upsampling0.setOutput(l32);
        // Fills l32, the lower 16 channels of l31. That completes the 32-channel input for the
        // final convolution.
        upsampling0.setScale(2, 2);
        upsampling0.setName("operation_144x256_2018_07_19_jdoe_filtered__upsampling_0.float32");
        upsampling0.create();

        // Takes l31's 32 channels down to 4 with no activation set. There are 3*3*32*4 = 1152
        // weights at 481888 and 4 biases at 483040, so the parameters end at 483044.
        ConvolutionOperation outConvolution = nn.convolution();
        outConvolution.setInput(l31);
        outConvolution.setOutput(l34);
        outConvolution.setKernelSize(3, 3);
        outConvolution.setPadding(1, 1, 1, 1);
        outConvolution.setStride(1, 1);
        outConvolution.setWeights(481888, 1152);
        outConvolution.setBias(483040, 4);
        outConvolution.setName("operation_144x256_2018_07_19_jdoe_filtered_out_convolution.float32");
        outConvolution.create();

        OutputOperation FormOutput = nn.output();
        FormOutput.setInput(l34);
        // Sends the 4-channel result to i1. The extra argument 1 is the same value getMaskChannel
        // returns.
        FormOutput.setOutput(i1, 1);
        FormOutput.setName("operation_144x256_2018_07_19_jdoe_filtered_output.float32");
        FormOutput.create();
    }

    /**
     * Width 256 and height 144 match the last two dimensions that every full-resolution tensor
     * above is built with.
     */
    public int getInputSizeX() {
        return 256;
    }

    public int getInputSizeY() {
        return 144;
    }

    /**
     * Returns 1, the same channel index the output op passes with i1.
     */
    public int getMaskChannel() {
        return 1;
    }
}
